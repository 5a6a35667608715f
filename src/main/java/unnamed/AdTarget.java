package unnamed;

// Targeting data sent with each ad request; nothing sets any, so it is written as nothing.
public class AdTarget {
}
