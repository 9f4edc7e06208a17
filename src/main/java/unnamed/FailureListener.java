package unnamed;

public interface FailureListener {
    void isLast();
}
