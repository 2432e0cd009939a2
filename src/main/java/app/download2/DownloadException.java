/*
 * A checked exception that carries a numeric error category alongside either a cause or a message.
 */
package app.download2;

// 下载错误参数类
public class DownloadException extends Exception {

	public static final int HTTP_NOT_FOUND = 2;// URL异常
	public static final int HTTP_TIME_OUT = 3;// 响应超时
	public static final int FILE_CREATE_FAILURE = 4;// 文件创建错误
	public static final int HTTP_HIJACKED = 5;// 响应被劫持
	public static final int THREAD_ERRO_MAX = 6;// 线程异常次数过多，可以判为下载解过多问题
	public static final int THREAD_ERRO_TIME_OUT = 7;// 站点连接超时后，调度器连接超时次数过多，使得问题加重
	public static final int DOWN_BEAN_DATA_TYPE_UNDEFINED = 8;

	/**
	 * Holds one of the constants above. The default of 0 matches none of them, but both
	 * constructors overwrite it.
	 */
	public int type = 0;

	public int getType() {
		return type;
	}

	public DownloadException(int type, Exception e) {
		super(e);
		this.type = type;
	}

	public DownloadException(int type, String s) {
		super(s);
		this.type = type;
	}

}
