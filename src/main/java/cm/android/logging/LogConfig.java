/*
 * Immutable set of logging settings, built through a fluent Builder that starts every field at its
 * documented default. Only level, maxHistory, fileDir and fileTag have setters, so filter,
 * formatter, encoding, immediateFlush and filePatternDate always keep their defaults.
 * LogManager.configure copies these values into its PropertyStore as strings.
 */
package cm.android.logging;

import cm.android.logging.format.MessageFormatter;

public class LogConfig {
	
	/**
	 * Filter class name<p>Default:null
	 */
	public final String filter;
	
	/**
	 * Record level<p>Default: ALL
	 */
	public final String level;
	
	/**
	 * Formatter class name<p>Default: <code>MessageFormatter</code>
	 */
	public final String formatter;
	
	/**
	 * Log output encoding<p>Default:null
	 */
	public final String encoding;
	
	/**
	 * The history file<p>Default:7
	 */
	public final int maxHistory;
	
	/**
	 * Whether to flush immediately<p>Default:false
	 */
	public final boolean immediateFlush;
	
	/**
	 * Log file path<p>Default: /sdcard/
	 */
	public final String fileDir;
	
	/**
	 * Log file name tag<p>Default: ""
	 */
	public final String fileTag;
	
	/**
	 * Log name pattern (suffix date)<p>Default: <code>DatePattern.datePattern</code>
	 */
	public final String filePatternDate;
	
	/**
	 * Private, so instances come only from Builder.build; each field is copied once, so later
	 * Builder changes don't reach a built config.
	 */
	private LogConfig(Builder builder) {
		this.filter = builder.filter;
		this.level = builder.level;
		this.formatter = builder.formatter;
		this.encoding = builder.encoding;
		this.maxHistory = builder.maxHistory;
		this.immediateFlush = builder.immediateFlush;
		this.fileDir = builder.fileDir;
		this.fileTag = builder.fileTag;
		this.filePatternDate = builder.filePatternDate;
	}

	public static final class Builder {
		private String filter = null;
		/**
		 * Kept as the enum's string form; LogManager turns it back into a Level with Level.parse.
		 */
		private String level = Level.ALL.toString();
		private String formatter = MessageFormatter.class.getName();
		private String encoding = null;
		private int maxHistory = 7;
		private boolean immediateFlush = false;
		private String fileDir = "/sdcard/";
		private String fileTag = "";
		/**
		 * Read when the Builder is created, so later changes to DatePattern.datePattern affect
		 * only builders made afterwards.
		 */
		private String filePatternDate = DatePattern.datePattern;
		
		public Builder setLevel(String level) {
			this.level = level;
			return this;
		}
		
		/**
		 * Stored as given with no range check, so zero or negative values pass through.
		 */
		public Builder setMaxHistory(int numDays) {
			this.maxHistory  = numDays;
			return this;
		}
		
		public Builder setFileDir(String fileDir) {
			this.fileDir = fileDir;
			return this;
		}
		
		public Builder setFileTag(String fileTag) {
			this.fileTag = fileTag;
			return this;
		}
		
		/**
		 * A Builder can be reused; each call captures its current values in a new LogConfig.
		 */
		public LogConfig build() {
			return new LogConfig(this);
		}
	}

}
