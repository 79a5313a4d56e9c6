package unnamed;

public class ListenDetail {
}
