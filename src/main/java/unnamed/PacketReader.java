/*
 * Runs as a thread that reads framed packets from the connection until it disconnects or a read
 * throws. Each frame is a kind byte and a 16-bit length followed by that many payload bytes. After
 * handleHandshake installs a cipher key and sets encrypted, every later byte is passed through
 * NetworkClient.xorByte. Handshake frames (kind -27) are handled here, and all other frames go to
 * the connection's listener.
 */
package unnamed;

import java.io.IOException;

public final class PacketReader implements Runnable
{

	private NetworkClient connection;

	public PacketReader(NetworkClient connection)
	{
		this.connection = connection;
	}

	public void run()
	{
		try
		{
			while (connection.isConnected())
			{

				//receive the packet and assign it to the packet class
				byte kind;
				ByteStream packet;
				byte[] datas;
				int length;

				kind = connection.input.readByte();
				kind = connection.encrypted ? NetworkClient.xorByte(connection, kind) : kind;

				length = 0;

				//determine the packet's length
				if (connection.encrypted)
				{
					byte high = connection.input.readByte();
					byte low = connection.input.readByte();

					high = NetworkClient.xorByte(connection, high);
					low = NetworkClient.xorByte(connection, low);

					// Big-endian length, e.g. high 0x01 and low 0x2C give 256 + 44 = 300. Masking
					// with 0xFF stops sign extension for bytes above 127.
					length = (high & 0xFF) << 8 | (low & 0xFF);
				} else
				{
					length = connection.input.readUnsignedShort();
				}

				datas = new byte[length];

				//get packet's total contents
				int totalBytesRead = 0;
				int bytesRead = 0;

				// read may return fewer bytes than requested, so the loop continues until the
				// length is filled or the stream reports end of data with -1.
				while (bytesRead != -1 && totalBytesRead < length)
				{
					if ((bytesRead = (connection.input.read(datas, totalBytesRead,
							length - totalBytesRead))) > 0)
					{
						totalBytesRead += bytesRead;
						connection.bytesReceived += totalBytesRead + 5;
						int totalDataTransfered = NetworkClient.getInstance().bytesReceived
								+ NetworkClient.getInstance().bytesSent;
						connection.host = new StringBuffer(String.valueOf(totalDataTransfered / 1024)).append(".")
								.append((totalDataTransfered % 1024) / 102).append(
										BattleScreen2.copyValueOf("Kw", (15 + (30 + (30 + 30)) + (4 + 4)) / (7 << 2),
												53))
								.toString();
					}
				}
				// decrypt packets
				if (connection.encrypted)
				{
					// Payload bytes are decoded only after the whole frame is read, in stream
					// order after the kind and length bytes.
					for (int j = 0; j < datas.length; j++)
					{
						datas[j] = NetworkClient.xorByte(connection, datas[j]);
					}
				}

				//post the packet
				packet = new ByteStream(kind, datas);

				if (packet == null)
				{
					break;
				} else
				{
					try
					{
						if (packet.kind == -27)
						{
							handleHandshake(packet);
						} else
						{
							connection.listener.attach(packet);
						}

					} catch (Exception e)
					{
						e.printStackTrace();
						continue;
					}
				}
			}
		} catch (Exception e)
		{

		}
		// After the loop, a connection still flagged as connected has its listener processed and
		// its socket closed.
		if (connection.connected)
		{

			if (null != connection.listener)
			{
				if (System.currentTimeMillis() - connection.lastActivity > 500L)
				{
					connection.listener.process();
				} else
				{
					connection.listener.process();
				}
			}

			if (NetworkClient.getSocket(connection) != null)
				connection.close2();
			return;
		}

		return;
	}

	private void handleHandshake(ByteStream packet) throws IOException
	{

		byte cipherKey_length = packet.getReader().readByte();
		byte[] k = new byte[cipherKey_length];

		connection.cipherKey = k;

		for (int i = 0; i < k.length; i++)
		{
			k[i] = packet.getReader().readByte();
		}

		// Turns the received bytes into a running XOR, e.g. {1, 2, 4} becomes {1, 3, 7}.
		for (int i = 0; i < connection.cipherKey.length - 1; i++)
		{
			connection.cipherKey[i + 1] = (byte) (connection.cipherKey[i + 1] ^ connection.cipherKey[i]);
		}

		// Set only after the key is complete, so frames from this point on are decoded with it.
		connection.encrypted = true;
	}
}
