package unnamed;

public class y1 extends ResultContract {
}
