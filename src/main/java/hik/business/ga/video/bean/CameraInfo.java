/*
 * Read-only camera point holding an id and a display name; no setters exist.
 */
package hik.business.ga.video.bean;

/**
 * 监控点.
 */
public class CameraInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
