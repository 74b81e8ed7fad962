/*
 * Picks JSON or ZIP by file-name suffix, in declaration order, and falls back to JSON after
 * calling q_2.b when no suffix matches.
 */
package app.filetype;

import com.oplus.anim.q_2;

public enum FileType {
  JSON(".json"),
  ZIP(".zip");

  public final String extension;

  FileType(String extension) {
    this.extension = extension;
  }

  public static FileType forFile(String name) {
    for (FileType type : FileType.values()) {
      if (name.endsWith(type.extension)) {
        return type;
      }
    }
    q_2.b("Unable to find correct extension for " + name);
    return JSON;
  }

  public String tempExtension() {
    // Prefixes ".temp", so ZIP gives ".temp.zip".
    return ".temp" + extension;
  }

  @Override public String toString() {
    return extension;
  }
}
