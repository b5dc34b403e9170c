/*
 * Stand-in for the Qiniu upload SDK's Configuration: the upload settings the app sets. Files are
 * sent whole, so the chunk settings and recorders are accepted and ignored.
 */
package com.qiniu.android.storage;

public final class Configuration {
	final Zone zone;
	final int connectTimeout;
	final int responseTimeout;

	private Configuration(Builder builder) {
		zone = builder.zone;
		connectTimeout = builder.connectTimeout;
		responseTimeout = builder.responseTimeout;
	}

	public static class Builder {
		private Zone zone = Zone.zone0;
		private int connectTimeout = 10;
		private int responseTimeout = 60;

		public Builder chunkSize(int size) {
			return this;
		}

		public Builder putThreshhold(int size) {
			return this;
		}

		public Builder connectTimeout(int seconds) {
			connectTimeout = seconds;
			return this;
		}

		public Builder responseTimeout(int seconds) {
			responseTimeout = seconds;
			return this;
		}

		public Builder recorder(Object recorder) {
			return this;
		}

		public Builder recorder(Object recorder, Object keyGenerator) {
			return this;
		}

		public Builder zone(Zone zone) {
			this.zone = zone;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
