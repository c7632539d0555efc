/*
 * Finds a 2D code inside a binary image and samples it into a grid of modules. detect takes the
 * four corners from a white-rectangle search and counts black/white changes along each side. The
 * two sides with the fewest changes must meet at a shared corner, and the one corner on neither
 * side becomes cornerO. Change counts along the two edges into cornerO set the grid size, cornerO
 * is refined by extending neighbouring edges, and the grid is sampled from the four corners. Every
 * line walk reads the matrix given to the constructor.
 */
package qr.detect;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QrDetector {

  private final BitMatrix matrix;
  /**
   * Built from the same matrix; its constructor's NotFoundException propagates out of the
   * QrDetector constructor.
   */
  private final WhiteRectangleDetector finder;

  public QrDetector(BitMatrix matrix) throws NotFoundException {
    this.matrix = matrix;
    this.finder = new WhiteRectangleDetector(matrix);
  }

  /**
   * Proposes two positions for the fourth corner. point1 extends the bottomLeft to bottomRight
   * direction past bottomRight by one module, that is the topLeft to topRight length divided by
   * provisionalVersion; point2 does the same along topRight to bottomRight using the topLeft to
   * bottomLeft length. For example, a length of 210 with version 21 gives 10, and bottomLeft
   * (0,200) with bottomRight (200,200) gives point1 (210,200).
   */
  private ResultPoint findAlignmentPoint(ResultPoint topLeft,
                                     ResultPoint topRight,
                                     ResultPoint bottomLeft,
                                     ResultPoint bottomRight,
                                     int provisionalVersion) {

    float ab = roundedDistance(topLeft, topRight);
    float dimCorrection = ab / provisionalVersion;

    // If the two corners are less than half a pixel apart, dist2 rounds to 0, the float division
    // gives infinity or NaN, isInImage rejects that point, and with both points rejected the
    // method returns null.
    int dist2 = roundedDistance(bottomLeft, bottomRight);
    float deltaX = bottomRight.getX() - bottomLeft.getX();
    float deltaY = bottomRight.getY() - bottomLeft.getY();

    ResultPoint point1 = new ResultPoint(
        bottomRight.getX() + deltaX / dist2 * dimCorrection, 
        bottomRight.getY() + deltaY / dist2 * dimCorrection
    );

    dimCorrection = roundedDistance(topLeft, bottomLeft) / (float)provisionalVersion;

    dist2 = roundedDistance(topRight, bottomRight);
    deltaX = bottomRight.getX() - topRight.getX();
    deltaY = bottomRight.getY() - topRight.getY();

    ResultPoint point2 = new ResultPoint(
        bottomRight.getX() + deltaX / dist2 * dimCorrection, 
        bottomRight.getY() + deltaY / dist2 * dimCorrection
    );

    if (!isInImage(point1)) {
      if (isInImage(point2)) {
        return point2;
      }      
      return null;
    } else if (!isInImage(point2)) {
      return point1;
    }

    // Keeps the candidate whose change count from bottomLeft is closest to its count from
    // topRight; on a tie point1 wins.
    int estimate1 = countTransitions(bottomLeft, point1).getTransitions();
    int estimate2 = countTransitions(bottomLeft, point2).getTransitions();

    estimate1 -= countTransitions(topRight, point1).getTransitions();
    estimate2 -= countTransitions(topRight, point2).getTransitions();

    return Math.abs(estimate1) <= Math.abs(estimate2) ? point1 : point2;
  }

  /**
   * Uses the same two projections as findAlignmentPoint, but each side uses its own module count:
   * dimX for the topLeft to topRight length and dimY for the topLeft to bottomLeft length.
   */
  private ResultPoint findAlignmentPointSkewed(ResultPoint topLeft,
                                     ResultPoint topRight,
                                     ResultPoint bottomLeft,
                                     ResultPoint bottomRight,
                                     int dimX,
                                     int dimY) {

    float dx = (float)roundedDistance(topLeft, topRight) / dimX;

    int dist2 = roundedDistance(bottomLeft, bottomRight);
    float deltaX = bottomRight.getX() - bottomLeft.getX();
    float deltaY = bottomRight.getY() - bottomLeft.getY();

    ResultPoint point1 = new ResultPoint(
        bottomRight.getX() + deltaX / dist2 * dx, 
        bottomRight.getY() + deltaY / dist2 * dx
    );

    float dy = (float)roundedDistance(topLeft, bottomLeft) / dimY;

    dist2 = roundedDistance(topRight, bottomRight);
    deltaX = bottomRight.getX() - topRight.getX();
    deltaY = bottomRight.getY() - topRight.getY();

    ResultPoint point2 = new ResultPoint(
        bottomRight.getX() + deltaX / dist2 * dy, 
        bottomRight.getY() + deltaY / dist2 * dy
    );

    if (!isInImage(point1)) {
      if (isInImage(point2)) {
        return point2;
      }      
      return null;
    } else if (!isInImage(point2)) {
      return point1;
    }

    // Each candidate scores the gap between its change count from bottomLeft and dimX plus the gap
    // between its count from topRight and dimY; the lower score wins, and point1 wins a tie.
    int estimate1 = Math.abs(dimX - countTransitions(bottomLeft, point1).getTransitions())
        + Math.abs(dimY - countTransitions(topRight, point1).getTransitions());
    int estimate2 = Math.abs(dimX - countTransitions(bottomLeft, point2).getTransitions())
        + Math.abs(dimY - countTransitions(topRight, point2).getTransitions());

    return Math.abs(estimate1) <= Math.abs(estimate2) ? point1 : point2;
  }  

  /**
   * Distances are rounded to whole pixels, so a side of 20.4 pixels counts as 20.
   */
  private static int roundedDistance(ResultPoint a, ResultPoint b) {
    return MathUtils.round(ResultPoint.distance(a, b));
  }

  /**
   * The same corner reached from two sides ends with a count of 2, which detect uses to find the
   * shared corner.
   */
  private static void incrementCount(Map<ResultPoint, Integer> countHash, ResultPoint point) {
    Integer cnt = countHash.get(point);
    countHash.put(point, cnt == null ? 1 : cnt + 1);
  }

  /**
   * x may equal 0, but y must be strictly above 0; both must stay below the matrix size.
   */
  private boolean isInImage(ResultPoint point) {
    return point.getX() >= 0.0f && point.getX() < matrix.getWidth()
        && point.getY() > 0.0f && point.getY() < matrix.getHeight();
  }

  /**
   * Maps the module centres of a dimX by dimY grid, 0.5 to dim minus 0.5 on each axis, onto the
   * image, giving one sample per module. Grid corner (0.5,0.5) takes topLeft, (dimX-0.5,0.5) takes
   * bottomRight, (dimX-0.5,dimY-0.5) takes bottomLeft, and (0.5,dimY-0.5) takes topRight. The
   * sampler throws NotFoundException if a mapped point lies outside the image.
   */
  private static BitMatrix sampleGrid(BitMatrix image,
                                     ResultPoint topLeft,
                                     ResultPoint topRight,
                                     ResultPoint bottomLeft,
                                     ResultPoint bottomRight,
                                     int dimX,
                                     int dimY) throws NotFoundException {
    GridSampler sampler = GridSampler.getInstance();

    return sampler.sampleGrid(image, 
        dimX, 
        dimY,
        0.5f,
        0.5f,
        dimX - 0.5f,
        0.5f,
        dimX - 0.5f,
        dimY - 0.5f,
        0.5f,
        dimY - 0.5f,
        topLeft.getX(),
        topLeft.getY(),
        bottomRight.getX(),
        bottomRight.getY(),
        bottomLeft.getX(),
        bottomLeft.getY(),
        topRight.getX(),
        topRight.getY());
  }

  // Walks the line between the two points and counts black/white changes along it.
  private Transition countTransitions(ResultPoint start, ResultPoint end) {
    int fromX = (int) start.getX();
    int fromY = (int) start.getY();
    int toX = (int) end.getX();
    int toY = (int) end.getY();

    // Bresenham walk: when the line is steeper than 45 degrees the axes are swapped, so x steps by
    // one pixel each time; matrix reads swap them back.
    boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
    if (steep) {
      int temp = fromX;
      fromX = fromY;
      fromY = temp;
      temp = toX;
      toX = toY;
      toY = temp;
    }

    int dx = Math.abs(toX - fromX);
    int dy = Math.abs(toY - fromY);
    int error = -dx / 2;
    int ystep = fromY < toY ? 1 : -1;
    int xstep = fromX < toX ? 1 : -1;
    int transitions = 0;
    // The first colour is taken from the start pixel, so a line of one colour counts 0.
    boolean inBlack = matrix.get(steep ? fromY : fromX, steep ? fromX : fromY);

    // The loop ends when x reaches toX, so the end pixel is never read. From (0,0) to (4,2) it
    // reads (0,0), (1,0), (2,1) and (3,1).
    for (int x = fromX, y = fromY; x != toX; x += xstep) {

      boolean isBlack = matrix.get(steep ? y : x, steep ? x : y);
      if (isBlack != inBlack) {
        transitions++;
        inBlack = isBlack;
      }

      error += dy;
      if (error > 0) {
        // y never moves past toY, even if the error term asks for another step.
        if (y == toY) {
          break;
        }
        y += ystep;
        error -= dx;
      }
    }
    return new Transition(start, end, transitions);
  }


  public DetectorResult detect() throws NotFoundException {
    
    // The sides measured below join points 0 and 1, 0 and 2, 1 and 3, and 2 and 3, so points 0 and
    // 3 never share a side, and neither do points 1 and 2.
    ResultPoint[] vertices = finder.detect();
    ResultPoint topLeft = vertices[0];
    ResultPoint topRight = vertices[1];
    ResultPoint bottomLeft = vertices[2];
    ResultPoint bottomRight = vertices[3];   

    List<Transition> transitions = new ArrayList<Transition>(4);
    transitions.add(countTransitions(topLeft, topRight));
    transitions.add(countTransitions(topLeft, bottomLeft));
    transitions.add(countTransitions(topRight, bottomRight));
    transitions.add(countTransitions(bottomLeft, bottomRight));
    // Sorted by change count, ascending; Collections.sort is stable, so sides with equal counts
    // keep the order in which they were added.
    Collections.sort(transitions, new TransitionComparator());

    Transition lSideFromTrans;
    Transition lSideToTrans;

    lSideFromTrans = transitions.get(0);
    lSideToTrans = transitions.get(1);

    // The corner shared by the two sides with the fewest transitions appears twice.
    Map<ResultPoint, Integer> pointA = new HashMap<ResultPoint, Integer>();
    incrementCount(pointA, lSideFromTrans.getFrom());
    incrementCount(pointA, lSideFromTrans.getTo());
    incrementCount(pointA, lSideToTrans.getFrom());
    incrementCount(pointA, lSideToTrans.getTo());
    ResultPoint cornerA = null;
    ResultPoint lSideFrom = null;
    ResultPoint lSideTo = null;
    // Two adjacent sides give three keys: the shared corner with count 2 and two end corners with
    // count 1. Which end becomes lSideFrom depends on HashMap iteration order.
    for (Map.Entry<ResultPoint, Integer> entry : pointA.entrySet()) {
      ResultPoint item = entry.getKey();
      if (entry.getValue() == 2) {
        cornerA = item; 
      } else if (lSideFrom == null) {
        lSideFrom = item; 
      } else {
        lSideTo = item; 
      }
    }

    // Two opposite sides share no corner, so no count reaches 2, cornerA stays null and detection
    // fails.
    if (lSideFrom == null || cornerA == null || lSideTo == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint[] corners = {lSideFrom, cornerA, lSideTo};
    // orderBestPatterns puts the point opposite the longest of the three distances in the middle
    // and orders the other two by the sign of a cross product.
    ResultPoint.orderBestPatterns(corners); 

    ResultPoint cornerB = corners[0];
    ResultPoint cornerC = corners[1];
    ResultPoint cornerD = corners[2];
    ResultPoint cornerO;

    // cornerO is the single detected corner missing from pointA: topLeft if it is missing,
    // otherwise the first of topRight, bottomLeft and bottomRight that is missing.
    if (pointA.containsKey(topLeft)) {
      cornerO = !pointA.containsKey(topRight) ? topRight : !pointA.containsKey(bottomLeft) ? bottomLeft : bottomRight;
    } else {
      cornerO = topLeft;
    }

    int transitionsX = countTransitions(cornerD, cornerO).getTransitions();
    int transitionsY = countTransitions(cornerB, cornerO).getTransitions();

    // Each count is rounded up to even and then raised by 2; for example, 19 becomes 20 and then
    // 22, while 18 becomes 20.
    if ((transitionsX & 0x01) == 1) {
      transitionsX++;
    }
    transitionsX += 2;

    if ((transitionsY & 0x01) == 1) {
      transitionsY++;
    }
    transitionsY += 2;

    BitMatrix bits;
    ResultPoint correctedCornerO;
    // Takes the near-square path when neither count exceeds 7/4 of the other. For example, 22 and
    // 30 pass (88 < 210 and 120 < 154), while 22 and 40 fail because 160 is not below 154.
    if (transitionsX * 4 < transitionsY * 7
        && transitionsY * 4 < transitionsX * 7) { 

      // The smaller count is the module estimate; cornerO keeps its detected position when neither
      // candidate lies in the image.
      correctedCornerO = findAlignmentPoint(cornerC, cornerB, cornerD, cornerO, Math.min(transitionsY, transitionsX));
      if (correctedCornerO != null)
        cornerO = correctedCornerO;
     
      // The counts are taken again along the corrected edges, plus 1, then rounded up to even; for
      // example, 20 becomes 21 and then 22.
      transitionsX = countTransitions(cornerD, cornerO).getTransitions() + 1;
      transitionsY = countTransitions(cornerB, cornerO).getTransitions() + 1;
      if ((transitionsX & 0x01) == 1) {
        transitionsX++;
      }
      if ((transitionsY & 0x01) == 1) {
        transitionsY++;
      }

      // Forces a square grid by taking the larger count; for example, 22 and 24 both become 24.
      if (transitionsX != transitionsY)
        transitionsX = transitionsY = Math.max(transitionsX, transitionsY);

      bits = sampleGrid(matrix, cornerD, cornerC, cornerB, cornerO, transitionsX, transitionsY);

    } else {

      // Passes both counts so that each axis keeps its own module estimate; after the correction
      // the counts are only rounded up to even, with no extra added.
      correctedCornerO = findAlignmentPointSkewed(cornerC, cornerB, cornerD, cornerO, transitionsX, transitionsY);
      if (correctedCornerO != null)
        cornerO = correctedCornerO;
      transitionsX = countTransitions(cornerD, cornerO).getTransitions();
      transitionsY = countTransitions(cornerB, cornerO).getTransitions();
      if ((transitionsX & 0x01) == 1) {
        transitionsX++;
      }
      if ((transitionsY & 0x01) == 1) {
        transitionsY++;
      }

      bits = sampleGrid(matrix, cornerD, cornerC, cornerB, cornerO, transitionsX, transitionsY);

    }   

    // The result points follow the same order in which they were passed to sampleGrid.
    return new DetectorResult(bits, new ResultPoint[] { cornerD, cornerC, cornerB, cornerO });
  }

  /**
   * Pairs a measured line's end points with its change count; detect needs the end points again to
   * find the corner two sides share.
   */
  private static final class Transition {

    private final ResultPoint from;
    private final ResultPoint to;
    private final int transitions;

    ResultPoint getFrom() {
      return from;
    }

    ResultPoint getTo() {
      return to;
    }

    int getTransitions() {
      return transitions;
    }

    @Override
    public String toString() {
      return from + "/" + to + '/' + transitions;
    }

    private Transition(ResultPoint from, ResultPoint to, int transitions) {
      this.from = from;
      this.to = to;
      this.transitions = transitions;
    }
  }

  /**
   * Sorts by change count, ascending; the subtraction's sign decides the order, and counts are
   * non-negative and bounded by the line's pixel length.
   */
  private static final class TransitionComparator implements Serializable, Comparator<Transition> {

    @Override
    public int compare(Transition a, Transition b) {
      return a.getTransitions() - b.getTransitions();
    }
  }

}
