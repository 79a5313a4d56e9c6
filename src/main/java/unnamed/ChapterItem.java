package unnamed;

public class ChapterItem {
}
