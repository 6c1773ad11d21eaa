// Stand-in for Google Play services' PendingResult: the local-folder Drive stand-in completes at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R _result;

	public PendingResult(R result) {
		_result = result;
	}

	public R await() {
		return _result;
	}
}
