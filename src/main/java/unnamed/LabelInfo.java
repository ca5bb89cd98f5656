package unnamed;

public final class LabelInfo {
    public int total;
    public int count;
    public String name;
}
