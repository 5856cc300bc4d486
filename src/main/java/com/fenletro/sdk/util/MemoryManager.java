/*
 * Reports whether the heap can still supply more than 8 MB.
 */
package com.fenletro.sdk.util;

public class MemoryManager {

	private static final long LOW_MEMORY = 8 * 1024 * 1024;

	/**
	 * @return 虚拟机还能分配的内存是否充足
	 */
	public static boolean hasAvailMemory() {
		Runtime runtime = Runtime.getRuntime();
		// maxMemory minus totalMemory is room the heap has not yet claimed, plus freeMemory inside
		// it. With max 64 MB, total 60 MB and free 3 MB, the result is 7 MB, which is under the
		// limit.
		return runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory() > LOW_MEMORY;
	}
}
