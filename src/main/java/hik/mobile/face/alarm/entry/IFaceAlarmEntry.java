package hik.mobile.face.alarm.entry;

/**
 * 人脸报警模块入口（本应用不含该模块）.
 */
public interface IFaceAlarmEntry {
}
