/*
 * Describes one file of a form upload: the form key it is sent under, where it is read from, its
 * media type, and whether it goes as a Base64 text parameter under the given name instead.
 */
package hik.ga.common.hatom.plugins.netrequestproxy;

/**
 * 表单上传的一个文件.
 */
public class UploadFileInfo {
    private String uploadFileKey;
    private String uploadFileUrl;
    private String uploadMediaType;
    /** 图片以Base64文本参数上传 */
    private boolean uploadBase64;
    private String uploadBase64ParamName;

    public String getUploadFileKey() {
        return uploadFileKey;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public String getUploadMediaType() {
        return uploadMediaType;
    }

    public boolean isUploadBase64() {
        return uploadBase64;
    }

    public String getUploadBase64ParamName() {
        return uploadBase64ParamName;
    }
}
