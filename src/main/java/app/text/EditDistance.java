package app.text;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditDistance {
    /**
     * compute the edit distance between two sequences, including addition, removal, and substitution
     *
     * @param source Character sequence to start from
     * @param target Character sequence that would like to edit into
     * @return Optimal edit operation for converting source to target
     * 1: add a character from target to source
     * 2: delete character from source
     * 0: no change
     */
    public static int[] editOperations(char[] source, char[] target) {
        int seqx = source.length;
        int seqy = target.length;

        int operationLen = Math.max(seqx, seqy);
        // Identical sequences return all zeros of that length.
        if (seqx == seqy && Arrays.equals(source, target)) {
            return new int[operationLen];
        }
        // opt[x][y] is the edit distance between the first x source and the first y target
        // characters.
        int[][] opt = (int[][]) Array.newInstance(int.class, seqx + 1, seqy + 1);
        // initialize the search grid.
        for (int x = 0; x < seqx + 1; ++x) {
            // Borders: x deletions empty the source prefix, and y insertions build the target
            // prefix.
            opt[x][0] = x;
        }
        for (int y = 0; y < seqy + 1; ++y) {
            opt[0][y] = y;
        }

        for (int x = 1; x < seqx + 1; ++x) {
            for (int y = 1; y < seqy + 1; ++y) {
                // For the end of the two matching symbol, we don't have operation
                // In here, matching means equal
                int delta = source[x - 1] == target[y - 1] ? 0 : 1;
                opt[x][y] = minOfThree(opt[x - 1][y] + 1, // deletion at source
                        opt[x][y - 1] + 1, // insertion at source
                        opt[x - 1][y - 1] + delta); // match (delta = 0) or mismatch (delta = 1)
            }
        }

        // backtrack to recover the operations.
        int currentX = seqx;
        int currentY = seqy;

        // The operations are collected backwards and reversed afterwards.
        List<Integer> operationsList = new ArrayList<>(operationLen * 2);

        while (currentX > 0 || currentY > 0) {
            if (currentX == 0) {
                // we have reached the left bound. we can only insert new characters to the source
                // from target
                operationsList.add(1);
                currentY -= 1;
            } else {
                if (currentY == 0) {
                    // we have reached the upper bound. we can only delete characters from source
                    operationsList.add(2);
                    currentX -= 1;
                } else {
                    int left = opt[currentX][currentY - 1];
                    int top = opt[currentX - 1][currentY];
                    int topLeft = opt[currentX - 1][currentY - 1];
                    // Add the current operation into the list.
                    if (left < top && left < topLeft) {
                        // We prefer insertions than the other operations
                        operationsList.add(1);
                        currentY -= 1;
                    } else if (top < topLeft) {
                        operationsList.add(2);
                        currentX -= 1;
                    } else {
                        operationsList.add(0);
                        currentX -= 1;
                        currentY -= 1;
                    }
                }
            }
        }

        // The list was built from the end backwards, so it is filled in reverse. Its length can
        // exceed max(seqx, seqy).
        int[] operations = new int[operationsList.size()];
        for (int index = 0; index < operations.length; ++index) {
            operations[operations.length - 1 - index] = operationsList.get(index);
        }

        return operations;
    }

    private static int minOfThree(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }
}
