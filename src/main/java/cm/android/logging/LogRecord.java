/*
 * Carries one log event: level, logger name, message, optional throwable and call parameters. Each
 * record is stamped at creation with the time, a global sequence number and a small per-thread id.
 * Custom serialization adds a version pair and writes the parameters as strings, so a reader gets
 * Strings back, not the original objects.
 */
package cm.android.logging;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LogRecord implements Serializable {

	private static final long serialVersionUID = -4586025286261257688L;

	private Level level;

	private String loggerName;

	private String sourceClassName;

	private String sourceMethodName;

	private String message;

	private transient Object[] parameters;

	private int threadId;

	private long millis;

	private Throwable thrown;

	private long sequenceNumber;

	/**
	 * Shared by all records and changed only under the LogRecord.class lock in the constructor.
	 */
	private static long sequenceCounter = 0;

	/**
	 * Next id to hand out; ids start at 0 and grow by one for each new thread that creates a
	 * record.
	 */
	private static int nextThreadId = 0;

	/**
	 * Keeps each thread's id so its later records reuse it.
	 */
	private static ThreadLocal<Integer> threadIdHolder = new ThreadLocal<>();

	public LogRecord(Level level, String loggerName) {
		if (level == null) {
			throw new NullPointerException("level == null");
		}
		this.level = level;
		this.loggerName = loggerName;
		this.millis = LogUtils.currentTimeMillis();

		// One lock covers both counters so sequence numbers and thread ids stay unique across
		// threads; the first thread gets id 0, a second thread gets 1.
		synchronized (LogRecord.class) {
			this.sequenceNumber = (sequenceCounter++);
			Integer assignedId = threadIdHolder.get();
			if (assignedId == null) {
				this.threadId = nextThreadId;
				threadIdHolder.set(nextThreadId++);
			} else {
				this.threadId = assignedId;
			}
		}
		this.sourceClassName = null;
		this.sourceMethodName = null;
		this.message = null;
		this.parameters = null;
		this.thrown = null;
	}

	/**
	 * @return Level
	 */
	public Level getLevel() {
		return this.level;
	}
	
	/**
	 * @return string
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return string
	 */
	public String getLoggerName() {
		return this.loggerName;
	}

	/**
	 * @param thrown
	 */
	public void setThrown(Throwable thrown) {
		this.thrown = thrown;
	}

	/**
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Version marker 1.4; readObject rejects any major other than 1 and ignores the minor.
		out.writeByte(1);
		out.writeByte(4);

		if (this.parameters == null) {
			// -1 marks a null array so readObject can tell null apart from an empty array.
			out.writeInt(-1);
			return;
		}

		out.writeInt(this.parameters.length);
		for (Object param : parameters) {
			// Each parameter is written as its toString result, so non-serializable values still
			// serialize; nulls stay null.
			out.writeObject(param == null ? null : param.toString());
		}
	}

	/**
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();

		byte major = in.readByte();
		byte minor = in.readByte();

		if (major != 1) {
			throw new IOException("Different version " + major
					+ "." + minor);
		}

		int length = in.readInt();
		// A negative length leaves parameters null, matching the -1 written for a null array.
		if (length >= 0) {
			this.parameters = new Object[length];
			for (int i = 0; i < this.parameters.length; i++)
				this.parameters[i] = in.readObject();
		}
	}
}
