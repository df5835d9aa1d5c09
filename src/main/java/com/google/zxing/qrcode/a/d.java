package com.google.zxing.qrcode.a;

/**
 * Class calculating penalty scores for masked QR codes.
 */
final class d {

  /**
   * Constant a is the base run penalty, b the cost per same-colored 2x2 block, c the cost per
   * 1:1:3:1:1 match, and d the step of the balance penalty.
   */
  private static final int a = 3;
  private static final int b = 3;
  private static final int c = 40;
  private static final int d = 10;

  /**
   * Only static methods; the private constructor prevents instances.
   */
  private d() {

  }

  // Sum of the horizontal and vertical run penalties.
  static int a(b matrix) {
    // Rows and columns are scanned separately, so one cell can count in both directions.
    return a(matrix, true) + a(matrix, false);
  }

  // Penalizes runs of five or more cells of the same color in rows or columns.
  private static int a(b matrix, boolean countHorizontal) {
    int output = 0;

    // fixed bounds the outer index and variable the inner one, so one loop walks either rows or
    // columns.
    int fixed = countHorizontal ? matrix.a() : matrix.b();
    int variable = countHorizontal ? matrix.b() : matrix.a();
    byte[][] array = matrix.c();

    for (int i = 0; i < fixed; i++) {
      int count = 0;
      // -1 makes the first cell always start a new run, given cells hold other values.
      byte last = -1;

      for (int j = 0; j < variable; j++) {
        byte b = countHorizontal ? array[i][j] : array[j][i];

        if (b == last) {
          count++;
        } else {
          // A run of n >= 5 adds a + (n - 5): a run of 7 adds 3 + 2 = 5. Shorter runs add nothing.
          if (count >= 5) {
            count -= 5;
            output += a + count;
          }
          count = 1;
          last = b;
        }
      }

      // Adds the run that reaches the end of the line, which the inner loop never closes.
      if (count >= 5) {
        count -= 5;
        output += a + count;
      }
    }

    return output;
  }

  /**
   * Checks whether the mask pattern applies at the specified location.
   * @param maskPattern mask pattern
   * @param x x coordinate starting from 0
   * @param y y coordinate starting from 0
   * @return true if the cell needs to be flipped
   */
  static boolean a(int maskPattern, int x, int y) {
    boolean output;

    switch (maskPattern) {
      case 0:
        output = ((y + x) & 0x1) == 0;
        break;
      case 1:
        output = (y & 0x1) == 0;
        break;
      case 2:
        output = x % 3 == 0;
        break;
      case 3:
        output = (y + x) % 3 == 0;
        break;
      case 4:
        // + binds tighter than &, so this is ((y / 2) + (x / 3)) & 1.
        output = ((y / 2) + (x / 3) & 0x1) == 0;
        break;
      case 5:
        // Example: x = 2, y = 3 gives 6; 6 & 1 = 0 and 6 % 3 = 0, so the cell flips.
        output = ((y * x) & 0x1) + (y * x) % 3 == 0;
        break;
      case 6:
        // The whole sum is masked here: (((y * x) & 1) + (y * x) % 3) & 1.
        output = (((y * x) & 0x1) + (y * x) % 3 & 0x1) == 0;
        break;
      case 7:
        output = (((y * x) % 3 + ((y + x) & 0x1)) & 0x1) == 0;
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }

    return output;
  }

  // True if no cell of the row in [first, last) is dark.
  private static boolean a(byte[] values, int first, int last) {
    // Clamping lets callers pass ranges past either edge. Cells outside count as light, and an
    // empty range returns true.
    first = Math.max(first, 0);
    last = Math.min(last, values.length);
    for (int i = first; i < last; i++) {
      if (values[i] == 1) {
        return false;
      }
    }
    return true;
  }

  // True if no cell of the column in rows [first, last) is dark.
  private static boolean a(byte[][] array, int col, int first, int last) {
    // Only the rows are clamped; col must already be a valid column index.
    first = Math.max(first, 0);
    last = Math.min(last, array.length);
    for (int i = first; i < last; i++) {
      if (array[i][col] == 1) {
        return false;
      }
    }
    return true;
  }

  // Calculate the number of 2x2 blocks that have the same color.
  static int b(b matrix) {
    byte[][] array = matrix.c();
    int penalties = 0;

    int width = matrix.b();
    int height = matrix.a();
    // The loops stop one short so x + 1 and y + 1 stay in range. Blocks overlap: a 3x3 patch of
    // one color holds 4 blocks, scoring 4 * b = 12.
    for (int y = 0; y < height - 1; y++) {
      for (int x = 0; x < width - 1; x++) {
        if (array[y][x] == array[y][x + 1] &&
            array[y][x] == array[y + 1][x] &&
            array[y][x] == array[y + 1][x + 1]) {
          penalties++;
        }
      }
    }
    return b * penalties;
  }

  // Finds occurrences of 1:1:3:1:1 pattern
  static int c(b matrix) {
    byte[][] array = matrix.c();
    int penalty = 0;
    int width = matrix.b();
    int height = matrix.a();

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {


        byte[] row = array[y];
        // x + 6 < width keeps the seven-cell pattern inside the row. At an edge, the clamped side
        // range is empty, counts as light, and the match is counted.
        if (x + 6 < width &&
            row[x] == 1 &&
            row[x + 1] == 0 &&
            row[x + 2] == 1 &&
            row[x + 3] == 1 &&
            row[x + 4] == 1 &&
            row[x + 5] == 0 &&
            row[x + 6] == 1 &&
            (a(row, x - 4, x) || a(row, x + 7, x + 11))) {
          penalty++;
        }

        // This is the same test down the column. Both directions are checked from every cell.
        if (y + 6 < height &&
            array[y][x] == 1 &&
            array[y + 1][x] == 0 &&
            array[y + 2][x] == 1 &&
            array[y + 3][x] == 1 &&
            array[y + 4][x] == 1 &&
            array[y + 5][x] == 0 &&
            array[y + 6][x] == 1 &&
            (a(array, x, y - 4, y) || a(array, x, y + 7, y + 11))) {
          penalty++;
        }

      }
    }
    return penalty * c;
  }

  // Calculates the balance of black and white cells
  static int d(b matrix) {
    byte[][] array = matrix.c();
    int blacks = 0;
    int width = matrix.b();
    int height = matrix.a();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if (array[y][x] == 1) {
          blacks++;
        }
      }
    }
    int total = matrix.a() * matrix.b();
    // Integer division rounds down to steps of 10%. With 250 dark of 441, |500 - 441| * 10 / 441 =
    // 1, times 10 = 10. An exact even split gives 0. A total of zero throws ArithmeticException.
    return (Math.abs(2 * blacks - total) * d / total) * d;
  }

}
