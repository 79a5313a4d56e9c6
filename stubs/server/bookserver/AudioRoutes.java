// Server replacement (stands in for the app's book server): the audio books (listen area, episode lists
// and the episode audio files).
package bookserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Audio books from data/audio.json: the listen area's two lists (longlist, editorlist), a book's
 * episodes (audioBookDetail, bookAudioList) and the episode files. Episode n of a book (numbered
 * from 0, which is also its id) is "<BookName> 第n+1集 [title]"; its file is a silent MP3 made here
 * (a few seconds of MPEG-1 Layer III frames), served at audio/<BookId>/<n>.mp3.
 * Each audio book's AudioCount is set to its number of episodes.
 */
public class AudioRoutes implements Routes {

    static class AudioData {
        List<Integer> longlist = new ArrayList<>();
        List<Integer> editorlist = new ArrayList<>();
        List<AudioBook> books = new ArrayList<>();
    }

    static class AudioBook {
        int BookId;
        /** number of episodes; at least the number of titles */
        int count;
        List<String> titles = new ArrayList<>();
    }

    /** An episode as the app's AudioInfo reads it. */
    static class Episode {
        int id;
        int index;
        int bookId;
        String mp3Name;
        String mp3URL;
    }

    private final Store store;
    private final AudioData data;
    private final Map<Integer, List<Episode>> episodes = new LinkedHashMap<>();

    public AudioRoutes(Store store) {
        this.store = store;
        String text;
        try {
            text = new String(Files.readAllBytes(new File(store.dataDir, "audio.json").toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data = Reply.GSON.fromJson(text, new TypeToken<AudioData>() {}.getType());
        for (AudioBook audioBook : data.books) {
            Book book = store.book(audioBook.BookId);
            List<Episode> list = new ArrayList<>();
            int count = Math.max(audioBook.count, audioBook.titles.size());
            for (int i = 0; i < count; i++) {
                Episode e = new Episode();
                e.id = i;
                e.index = i;
                e.bookId = book.BookId;
                e.mp3Name = book.BookName + " 第" + (i + 1) + "集"
                        + (i < audioBook.titles.size() ? " " + audioBook.titles.get(i) : "");
                e.mp3URL = store.absolute("audio/" + book.BookId + "/" + i + ".mp3");
                list.add(e);
            }
            episodes.put(book.BookId, list);
            book.AudioCount = list.size();
        }
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/Audio/audioList", this::audioList);
        router.add("apkadv/Audio/audioBookDetail", this::audioBookDetail);
        router.add("apkadv/Audio/bookAudioList", this::bookAudioList);
        router.add("audio/", this::episodeFile);
    }

    /** The listen area: long audio books and the editors' picks, as BookInfo lists. */
    private Reply audioList(Request req) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("longlist", bookInfos(data.longlist));
        area.put("editorlist", bookInfos(data.editorlist));
        return Reply.ok(area);
    }

    /** An audio book and all its episodes (param book_id). */
    private Reply audioBookDetail(Request req) {
        int bookId = req.getInt("book_id", 0);
        List<Episode> list = episodes.get(bookId);
        if (list == null) {
            return Reply.fail("no_data", "");
        }
        Book book = store.book(bookId);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("BookId", book.BookId);
        detail.put("BookName", book.BookName);
        detail.put("AudioCount", list.size());
        detail.put("AudioList", list);
        return Reply.ok(detail);
    }

    /** A book's episodes as AudioItems, paged by pn/ps (param bookid); no audio: empty content. */
    private Reply bookAudioList(Request req) {
        int bookId = req.getInt("bookid", 0);
        List<Episode> list = episodes.get(bookId);
        if (list == null) {
            return Reply.ok("");
        }
        Book book = store.book(bookId);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Episode e : req.page(list)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("AudioTitle", e.mp3Name);
            item.put("AudioUrl", e.mp3URL);
            item.put("BookName", book.BookName);
            item.put("Webface", book.Webface);
            items.add(item);
        }
        return Reply.ok(items);
    }

    /** audio/<BookId>/<n>.mp3: the episode's sound, 2 to 4 seconds of silence. */
    private Reply episodeFile(Request req) {
        String[] parts = req.path.split("/");
        List<Episode> list = parts.length == 3 ? episodes.get(parseInt(parts[1])) : null;
        int n = parts.length == 3 ? parseInt(parts[2].replace(".mp3", "")) : -1;
        if (list == null || n < 0 || n >= list.size()) {
            return Reply.status(404, "no audio " + req.path);
        }
        return Reply.file(silentMp3(2 + n % 3), "audio/mpeg");
    }

    private List<JsonObject> bookInfos(List<Integer> ids) {
        List<JsonObject> infos = new ArrayList<>();
        for (Book book : store.books(ids)) {
            JsonObject info = Reply.GSON.toJsonTree(book).getAsJsonObject();
            info.addProperty("OldimgUrl", book.Webface);
            infos.add(info);
        }
        return infos;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, stereo: 417-byte frames of 1152 samples whose side
     * information is all zero (no audio data), which decoders play as silence.
     */
    static byte[] silentMp3(int seconds) {
        int frames = seconds * 44100 / 1152;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x00;
        for (int i = 0; i < frames; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }
}
