package finder;

import com.google.zxing.ResultPoint;

public final class FinderResult {

  private final ResultPoint[] points;
  private final int[] stateCounts;
  private final int version;

  public FinderResult(int version, int[] stateCounts, int leftX, int rightX, int activeContactRow) {
    this.version = version;
    this.stateCounts = stateCounts;
    // Both points lie on the same row. stateCounts is kept as given, so later changes to that
    // array show here.
    this.points = new ResultPoint[] {
        new ResultPoint(leftX, activeContactRow),
        new ResultPoint(rightX, activeContactRow),
      };
  }

  public ResultPoint[] getPoints() {
    return points;
  }

  public int[] getStateCounts() {
    return stateCounts;
  }

  public int getVersion() {
    return version;
  }

  /**
   * @param o Object to test for equality.
   * @return true if the parameter is a FinderResult with the same version.
   */
  @Override
  public boolean equals(Object o) {
    // Only version is compared, so results with different points or counts are equal. hashCode
    // uses the same field to stay consistent.
    if (!(o instanceof FinderResult)) {
      return false;
    }
    FinderResult other = (FinderResult) o;
    return version == other.version;
  }

  /**
   * @return hash code.
   */
  @Override
  public int hashCode() {
    return version;
  }

}
