/*
 * Describes one file by name, size and free-form custom info. It can be filled in two ways: with
 * the public setters on an existing instance, or with a Builder whose build copies its three
 * fields into a new instance through the private constructor. The static ...Of accessors read the
 * fields of either class directly, and Builder.of uses them to seed a builder from an existing
 * description. Instances stay mutable after build, and changing a builder afterwards does not
 * affect descriptions already built.
 */
package com.heytap.accessory.file.model;

/**
 * 用于表示文件的描述信息
 * 包括 <code>{@link #fileName}</code>、<code>{@link #fileSize}</code> 和 <code>{@link #customFileInfo}</code>
 *
 */
public class FileDescription {
    /** 文件名*/
    private String fileName;
    /** 文件大小*/
    private long fileSize;
    /** 该文件的可自定义信息*/
    private String customFileInfo;

    public String getCustomFileInfo() {
        return customFileInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setCustomFileInfo(String customFileInfo) {
        this.customFileInfo = customFileInfo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Throws NullPointerException when instance is null, as do the other two static accessors.
     */
    public static long fileSizeOf(FileDescription instance) {
        return instance.fileSize;
    }

    public static String fileNameOf(FileDescription instance) {
        return instance.fileName;
    }

    public static String customFileInfoOf(FileDescription instance) {
        return instance.customFileInfo;
    }

    /**
     * 创建一个新的 <code>{@link Builder}</code>
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only reachable through Builder.build, so new instances need a builder. Builder fields that
     * were never set arrive as size 0 and null strings.
     */
    private FileDescription(final Builder builder) {
        this.fileSize = Builder.fileSizeOf(builder);
        this.fileName = Builder.fileNameOf(builder);
        this.customFileInfo = Builder.customFileInfoOf(builder);
    }

    /**
     * 为 <code>{@link FileDescription}</code>创建实例
     */
    public static class Builder {
        private long fileSize;
        private String fileName;
        private String customFileInfo;

        /**
         * @param desc 使用原有的FileDescription表述实例来设置新的Builder类型信息
         */
        public Builder of(FileDescription desc) {
            // Copies all three fields from desc and overwrites earlier setter calls; later setters
            // then change only the builder. For example, of(d).setFileSize(10).build() gives d's
            // name and info with size 10.
            this.fileSize = FileDescription.fileSizeOf(desc);
            this.fileName = FileDescription.fileNameOf(desc);
            this.customFileInfo = FileDescription.customFileInfoOf(desc);
            return this;
        }

        public static long fileSizeOf(Builder instance) {
            return instance.fileSize;
        }

        public static String fileNameOf(Builder instance) {
            return instance.fileName;
        }

        public static String customFileInfoOf(Builder instance) {
            return instance.customFileInfo;
        }

        public Builder setCustomFileInfo(String customFileInfo) {
            this.customFileInfo = customFileInfo;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }


        public FileDescription build() {
            return new FileDescription(this);
        }
    }
}
