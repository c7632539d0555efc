package finder;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

/**
 * Holds scratch arrays reused between calls. The getters return the arrays themselves, so a write
 * by one caller is seen by every other.
 */
public abstract class FinderScanner extends OneDReader {

  private final int[] counts;
  private final int[] crossCheckStates;
  private final float[] weights;
  private final float[] averages;
  private final int[] lastCounts;
  private final int[] lastStates;

  protected FinderScanner() {
    counts = new int[4];
    crossCheckStates = new int[8];
    weights = new float[4];
    averages = new float[4];
    // lastCounts and lastStates are sized from crossCheckStates, so both hold four entries.
    lastCounts = new int[crossCheckStates.length / 2];
    lastStates = new int[crossCheckStates.length / 2];
  }

  /**
   * Decrements the count at the index whose value in {@code averages} is smallest.
   *
   * @param stateCount counts to adjust
   * @param averages values compared per index
   */
  protected static void decrementMin(int[] stateCount, float[] averages) {
    // Ties go to the lowest index, since only a strictly smaller value replaces the pick. Both
    // arrays must be non-empty, and averages at least as long as stateCount.
    int decrement = 0;
    float smallestFitSq = averages[0];
    for (int i = 1; i < stateCount.length; i++) {
      if (averages[i] < smallestFitSq) {
        smallestFitSq = averages[i];
        decrement = i;
      }
    }
    stateCount[decrement]--;
  }

  /**
   * Increments the count at the index whose value in {@code averages} is largest.
   *
   * @param stateCount counts to adjust
   * @param averages values compared per index
   */
  protected static void incrementMax(int[] stateCount, float[] averages) {
    // As in decrementMin, ties go to the lowest index.
    int increment = 0;
    float maxDist = averages[0];
    for (int i = 1; i < stateCount.length; i++) {
      if (averages[i] > maxDist) {
        maxDist = averages[i];
        increment = i;
      }
    }
    stateCount[increment]++;
  }

  /**
   * @param stateCount four state counts
   * @return true iff the share of the first two counts lies within the expected range
   *     and the largest count is less than ten times the smallest
   */
  protected static boolean isValidRatio(int[] stateCount) {
    int totalFinderWidth = stateCount[0] + stateCount[1];
    // Example: counts {4, 4, 1, 1} give 8 / 10 = 0.8 and pass; {3, 3, 1, 1} give 0.75 and fail.
    // All zeros give NaN, which fails the check below.
    float moduleWidth = (float) totalFinderWidth / (totalFinderWidth + stateCount[2] + stateCount[3]);
    if (!(moduleWidth >= 0.7916667f && moduleWidth <= 0.89285713f)) {
      return false;
    }
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (int count : stateCount) {
      if (count > max) {
        max = count;
      }
      if (count < min) {
        min = count;
      }
    }
    // A zero count makes this false, so any empty state rejects the counts.
    return max < min * 10;
  }

  /**
   * @param array counts to match
   * @param patterns candidate patterns
   * @return index of the first pattern whose variance from {@code array} is below 0.2
   */
  protected static int findMatchIndex(int[] array, int[][] patterns) throws NotFoundException {
    // Patterns are tried in order and the first match wins, so earlier entries take precedence.
    for (int i = 0; i < patterns.length; i++) {
      if (patternMatchVariance(array, patterns[i], 0.45f) < 0.2f) {
        return i;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  protected final int[] getCrossCheckStates() {
    return crossCheckStates;
  }

  protected final int[] getCounts() {
    return counts;
  }

  protected final int[] getLastStates() {
    return lastStates;
  }

  protected final float[] getAverages() {
    return averages;
  }

  protected final int[] getLastCounts() {
    return lastCounts;
  }

  protected final float[] getWeights() {
    return weights;
  }

}
