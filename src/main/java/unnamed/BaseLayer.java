package unnamed;

public abstract class BaseLayer extends MenuScreen {


    public BaseLayer() {
    }

}
