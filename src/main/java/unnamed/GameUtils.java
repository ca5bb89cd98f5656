package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.GameMidlet;

public final class GameUtils
{
    public static Random random;
    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] tanThresholds;
    public static String resourcePath;

    static
    {
        GameUtils.random = new Random();
        final short[] array;
        (array = new short[91])[1] = 18;
        array[2] = 36;
        array[3] = 54;
        array[4] = 71;
        array[5] = 89;
        array[6] = 107;
        array[7] = 125;
        array[8] = 143;
        array[9] = 160;
        array[10] = 178;
        array[11] = 195;
        array[12] = 213;
        array[13] = 230;
        array[14] = 248;
        array[15] = 265;
        array[16] = 282;
        array[17] = 299;
        array[18] = 316;
        array[19] = 333;
        array[20] = 350;
        array[21] = 367;
        array[22] = 384;
        array[23] = 400;
        array[24] = 416;
        array[25] = 433;
        array[26] = 449;
        array[27] = 465;
        array[28] = 481;
        array[29] = 496;
        array[30] = 512;
        array[31] = 527;
        array[32] = 543;
        array[33] = 558;
        array[34] = 573;
        array[35] = 587;
        array[36] = 602;
        array[37] = 616;
        array[38] = 630;
        array[39] = 644;
        array[40] = 658;
        array[41] = 672;
        array[42] = 685;
        array[43] = 698;
        array[44] = 711;
        array[45] = 724;
        array[46] = 737;
        array[47] = 749;
        array[48] = 761;
        array[49] = 773;
        array[50] = 784;
        array[51] = 796;
        array[52] = 807;
        array[53] = 818;
        array[54] = 828;
        array[55] = 839;
        array[56] = 849;
        array[57] = 859;
        array[58] = 868;
        array[59] = 878;
        array[60] = 887;
        array[61] = 896;
        array[62] = 904;
        array[63] = 912;
        array[64] = 920;
        array[65] = 928;
        array[66] = 935;
        array[67] = 943;
        array[68] = 949;
        array[69] = 956;
        array[70] = 962;
        array[71] = 968;
        array[72] = 974;
        array[73] = 979;
        array[74] = 984;
        array[75] = 989;
        array[76] = 994;
        array[77] = 998;
        array[78] = 1002;
        array[79] = 1005;
        array[80] = 1008;
        array[81] = 1011;
        array[82] = 1014;
        array[83] = 1016;
        array[84] = 1018;
        array[85] = 1020;
        array[86] = 1022;
        array[87] = 1023;
        array[88] = 1023;
        array[89] = 1024;
        array[90] = 1024;
        sinTable = array;
    }

    public static void initTables()
    {
        cosTable = new short[91];
        tanThresholds = new int[91];
        for (int i = 0; i <= 90; ++i)
        {
            cosTable[i] = GameUtils.sinTable[90 - i];
            if (GameUtils.cosTable[i] == 0)
            {
                GameUtils.tanThresholds[i] = Integer.MAX_VALUE;
            }
            else
            {
                GameUtils.tanThresholds[i] = (GameUtils.sinTable[i] << 10) / GameUtils.cosTable[i];
            }
        }
    }

    public static final int sin(final int n)
    {
        int normalizeAngle;
        if ((normalizeAngle = normalizeAngle(n)) >= 0 && normalizeAngle < 90)
        {
            return GameUtils.sinTable[normalizeAngle];
        }
        if (normalizeAngle >= 90 && normalizeAngle < 180)
        {
            return GameUtils.sinTable[180 - normalizeAngle];
        }
        if (normalizeAngle >= 180 && normalizeAngle < 270)
        {
            return -GameUtils.sinTable[normalizeAngle - 180];
        }
        return -GameUtils.sinTable[360 - normalizeAngle];
    }

    public static final int cos(final int n)
    {
        int normalizeAngle;
        if ((normalizeAngle = normalizeAngle(n)) >= 0 && normalizeAngle < 90)
        {
            return GameUtils.cosTable[normalizeAngle];
        }
        if (normalizeAngle >= 90 && normalizeAngle < 180)
        {
            return -GameUtils.cosTable[180 - normalizeAngle];
        }
        if (normalizeAngle >= 180 && normalizeAngle < 270)
        {
            return -GameUtils.cosTable[normalizeAngle - 180];
        }
        return GameUtils.cosTable[360 - normalizeAngle];
    }

    public static final int atan2Degrees(final int n, final int n2)
    {
        if (n != 0)
        {
            // first table angle whose tangent reaches the ratio, 0 if none
            int n3 = 0;
            final int n4 = Math.abs((n2 << 10) / n);
            for (int n5 = 0; n5 <= 90; ++n5)
            {
                if (GameUtils.tanThresholds[n5] >= n4)
                {
                    n3 = n5;
                    break;
                }
            }
            int angle;
            if (n2 >= 0 && n < 0)
            {
                angle = 180 - n3;
            }
            else if (n2 < 0 && n < 0)
            {
                angle = n3 + 180;
            }
            else if (n2 < 0 && n >= 0)
            {
                angle = 360 - n3;
            }
            else
            {
                angle = n3;
            }
            return angle;
        }
        return (n2 > 0) ? 90 : 270;
    }

    public static final int normalizeAngle(int n)
    {
        if (n >= 360)
        {
            n -= 360;
        }
        if (n < 0)
        {
            n += 360;
        }
        return n;
    }

    public static int randomSign(final int n)
    {
        return GameUtils.random.nextInt() % 2;
    }

    public static int randomInt(final int n)
    {
        return GameUtils.random.nextInt(n);
    }

    public static int randomPick(final int n, final int n2)
    {
        final int nextInt;
        if ((nextInt = GameUtils.random.nextInt(2)) == 0)
        {
            return n;
        }
        return n2;
    }

    public static int abs(final int n)
    {
        if (n >= 0)
        {
            return n;
        }
        return -n;
    }

    public static void loadStrings()
    {
        GameMidlet.startParameter = loadString(ScrollPanel.title);
        PageMenu.selectedText = loadString(GameMidlet.settingsRecord);
        WorldScreen.titleText = loadString(GameUtils.resourcePath);
    }

    public static int distance(final int n, final int n2, final int n3, final int n4)
    {
        int n5;
        if ((n5 = (n - n3) * (n - n3) + (n2 - n4) * (n2 - n4)) <= 0)
        {
            return 0;
        }
        // integer square root by Newton iteration
        int i = (n5 + 1) / 2;
        int previous;
        do
        {
            previous = i;
            i = i / 2 + n5 / (i << 1);
        }
        while (Math.abs(previous - i) > 1);
        return i;
    }

    private static byte[] xorBytes(final byte[] array)
    {
        if (array != null)
        {
            for (int i = 0; i < array.length; ++i)
            {
                array[i] ^= 0xFFFFFFFF;
            }
        }
        return array;
    }

    public static void saveRecord(final String s, final byte[] array) throws RecordStoreException
    {
        final byte[] array2 = xorBytes(array);
        final RecordStore openRecordStore;
        if ((openRecordStore = RecordStore.openRecordStore(new StringBuffer(BattleScreen2.copyValueOf("7n*:z",  ( 11  *  10 + ( 2 + 2 ))  / (10  +  10 ), 90)).append(s).toString(), true)).getNumRecords() > 0)
        {
            openRecordStore.setRecord(1, array2, 0, array2.length);
        }
        else
        {
            openRecordStore.addRecord(array2, 0, array2.length);
        }
        openRecordStore.closeRecordStore();
    }

    public static byte[] loadRecord(final String s)
    {
        byte[] xorBytes;
        try
        {
            final RecordStore openRecordStore;
            xorBytes = (openRecordStore = RecordStore.openRecordStore(new StringBuffer(ImageFrame.concat(  ( 19  *  18 + ( 4 << 2 ))  / ( 19 << 2 ), "n$%.?")).append(s).toString(), false)).getRecord(1);
            openRecordStore.closeRecordStore();
        }
        catch (Exception ex)
        {
            return null;
        }
        return xorBytes(xorBytes);
    }

    public static void saveString(final String s, final String s2)
    {
        try
        {
            saveRecord(s, s2.getBytes(MapScreen.xorString(  ( 15  +  ( ( 15  +  15 ) + ( ( 15  +  15 ) + ( 15  +  15 ) ) ) + ( 3  +  3 ) )  / ( 15  +  15 ), 98, "S\u001c\f!6")));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static String loadString(final String s)
    {
        final byte[] bytes;
        if ((bytes = loadRecord(s)) == null)
        {
            return null;
        }
        try
        {
            final String s2 = new String(bytes, TownScreen.indexOf("YC\u0004  ", ( 12  *  9 + ( 4  +  (  4  +  4 ) ))  /  (  9  +  (   9  +   9 )  ), 43));
            return s2;
        }
        catch (Exception ex)
        {
            return new String(bytes);
        }
    }

    public static Image cropImage(final int n, final int n2, final int n3, final int n4, final Image image)
    {
        final int[] rgb = new int[n3 * n4];
        image.getRGB(rgb, 0, n3, n, n2, n3, n4);
        return Image.createRGBImage(rgb, n3, n4, true);
    }

    public static Image createImage(final byte[] array)
    {
        return Image.createImage(array, 0, array.length);
    }

    public static void updateHash()
    {
        LoginScreen.saveCount = 1;
        for (int i = 0; i < TownScreen.getInstance().menuItems.size(); ++i)
        {
            LoginScreen.saveCount += ((MenuItem)TownScreen.getInstance().menuItems.elementAt(i)).label.hashCode();
        }
        LoginScreen.getInstance().saveLoginState();
    }

    public static Image concatImage(final byte[] array, final byte[] array2)
    {
        final byte[] array3;
        System.arraycopy(array, 0, array3 = new byte[array.length + array2.length], 0, array.length);
        System.arraycopy(array2, 0, array3, array.length, array2.length);
        return Image.createImage(array3, 0, array3.length);
    }

    public static InputStream openResource(final String s)
    {
        return "".getClass().getResourceAsStream(s);
    }

    public static Image replaceColor(final Image image, int n2)
    {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] array2;
        image.getRGB(array2 = new int[width * height], 0, width, 0, 0, width, height);
        for (int n = 0; n < array2.length; ++n)
        {
            if (array2[n] == n2)
            {
                array2[n] = 16777215;
            }
        }
        n2 = height;
        final int n3 = width;
        final int[] array3 = array2;
        return Image.createRGBImage(array3, n3, n2, true);
    }
}
