package unnamed;

// Sorts byte values and classifies a sorted set into a combination type,
// comparing the values by their group (value / 4).
public final class ShapeClassifier {

    // Ascending in-place sort
    public static void sort(byte[] points) {
        for (int i = 0; i < points.length - 1; i++) {
            for (int j = i + 1; j < points.length; j++) {
                if (points[i] > points[j]) {
                    byte swap = points[i];
                    points[i] = points[j];
                    points[j] = swap;
                }
            }
        }
    }

    public static byte classify(byte[] points) {
        // one value
        if (points.length == 1) {
            return 0;
        }
        // two values of the same group
        if (points.length == 2) {
            if (points[0] / 4 == points[1] / 4) {
                return 2;
            }
        }

        // three values of the same group
        if (points.length == 3 && points[0] / 4 == points[1] / 4
                && points[1] / 4 == points[2] / 4) {
            return 3;
        }

        // three consecutive pairs
        int pattern6 = points.length == 6 ? 1 : 0;

        if (pattern6 != 0) {
            for (int i = 1; i < points.length; i++) {
                if (i % 2 == 1 && points[i - 1] / 4 != points[i] / 4) {
                    pattern6 = 0;
                    break;
                }
                if (i % 2 == 0 && points[i - 1] / 4 != points[i] / 4 - 1) {
                    pattern6 = 0;
                    break;
                }
            }
        }

        if (pattern6 != 0) {
            return 4;
        }

        // four consecutive pairs
        int pattern7 = points.length == 8 ? 1 : 0;

        if (pattern7 != 0) {
            for (int i = 1; i < points.length; i++) {
                if (i % 2 == 1 && points[i - 1] / 4 != points[i] / 4) {
                    pattern7 = 0;
                    break;
                }
                if (i % 2 == 0 && points[i - 1] / 4 != points[i] / 4 - 1) {
                    pattern7 = 0;
                    break;
                }
            }
        }

        if (pattern7 != 0) {
            return 5;
        }

        // four values of the same group
        if (points.length == 4 && (points[0] / 4 == points[1] / 4
                && points[1] / 4 == points[2] / 4
                && points[2] / 4 == points[3] / 4)) {
            return 6;
        }

        // run of consecutive groups that does not end on group 12
        boolean guideline = points.length >= 3;
        if (guideline) {
            for (int i = 1; i < points.length; i++) {
                if (points[i - 1] / 4 != points[i] / 4 - 1) {
                    guideline = false;
                    break;
                }
            }
            if (points[points.length - 1] / 4 == 12) {
                guideline = false;
            }
        }

        if (guideline) {
            return 1;
        }

        return -1;
    }
}
