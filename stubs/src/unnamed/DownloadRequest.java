// Stand-in for MultiThreadDownload's DownloadRequest (com.aspsine.multithreaddownload), not on Maven
// Central: what DownloadManager fetches (uri) and where it puts it (folder/name).
package unnamed;

import java.io.File;

public class DownloadRequest {

    private final String uri;
    private final File folder;
    private final CharSequence name;

    private DownloadRequest(String uri, File folder, CharSequence name) {
        this.uri = uri;
        this.folder = folder;
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public File getFile() {
        return new File(folder, name.toString());
    }

    public static class Builder {

        private String uri;
        private File folder;
        private CharSequence name;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public Builder setName(CharSequence name) {
            this.name = name;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(uri, folder, name);
        }
    }
}
