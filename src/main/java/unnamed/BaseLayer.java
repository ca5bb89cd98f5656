/*
 * Abstract menu screen base holding one image shared by all subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class BaseLayer extends MenuScreen {
    public static Image sharedImage;


    public BaseLayer() {
    }

}
