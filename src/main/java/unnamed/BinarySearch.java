/*
 * Binary search over an int array sorted ascending: halves the range each step and returns a
 * matching index, or -1 if absent.
 */
package unnamed;

public final class BinarySearch {
	public static int findIndex(int[] list, final int target) {
		int low = 0;
		int high = list.length - 1;
		while (low <= high) {
			final int mid = (low + high) >> 1;
			if (list[mid] > target) {
				high = mid - 1;
			}
			else if (list[mid] < target) {
				low = mid + 1;
			}
			else {
				return mid;
			}
		}
		return -1;
	}
}
