/*
 * Describes a file offered over a data channel by its size, name and id, as passed to
 * onFileTransferRequested; toString builds a log line in a StringBuilder presized to 128
 * characters.
 */
package app.datachannel;

public final class FileInfo {
    public long fileSize;
    public String fileName;
    public String fileId;

    public String toString() {
        return new StringBuilder(128).append("FileInfo{fileSize=")
                .append(this.fileSize).append(", fileName='")
                .append(this.fileName).append('\'').append(", fileId='")
                .append(this.fileId).append('\'').append(", mUri=")
                .append((Object) null).append('}').toString();
    }
}
