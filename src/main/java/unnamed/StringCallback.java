/*
 * A callback interface that receives one string through accept.
 */
package unnamed;

public interface StringCallback
{

	public abstract void accept(String s);
}
