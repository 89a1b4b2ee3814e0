package at.sollaria.knowledgepulse.gui.tasks;

/** Progress of a media download batch: done of total files, finished flag and how many failed. */
public class DownloadInfo {
    private final int done;
    private final int total;
    private final int problematic;

    public DownloadInfo(int done, int total, int problematic) {
        this.done = done;
        this.total = total;
        this.problematic = problematic;
    }

    public boolean isFinished() { return done >= total; }

    public boolean hasProblems() { return problematic > 0; }

    public int getProblematic() { return problematic; }
}
