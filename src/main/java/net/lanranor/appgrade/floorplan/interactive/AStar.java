/*
 * Finds a shortest walkable route between two pixels of a Pixmap. calculaPath resets the per-pixel
 * arrays and seeds the heap with the start. It then repeatedly pops the node with the lowest cost
 * plus estimate, closes it and relaxes its eight neighbours, recording each improved parent. On
 * reaching the goal it follows the parents back to the start. A node can sit in the heap more than
 * once; stale copies are skipped when popped, since the node is already closed.
 */
package net.lanranor.appgrade.floorplan.interactive;

import com.badlogic.gdx.graphics.Pixmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A* over the pixels of the map: a pixel of the border color is a wall, any other pixel can be
 * walked. Moves go to the 8 neighbours, straight steps cost 10 and diagonal ones 14.
 */
public class AStar {

    /**
     * Indexes 0–3 are the straight moves and 4–7 the diagonals; calculaPath picks the step cost by
     * this order.
     */
    private static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1};
    private static final int[] DY = {0, 0, 1, -1, 1, -1, 1, -1};

    private Pixmap mMap;
    private int mWidth;
    private int mHeight;
    private int mBorderColor;
    private int[] mCost;
    private int[] mParent;
    private boolean[] mClosed;
    // Open list: a binary heap of node indexes ordered by their estimated total cost.
    private int[] mHeap;
    private int[] mHeapCost;
    private int mHeapSize;

    public AStar(Pixmap map, int width, int height, int borderColor) {
        mMap = map;
        mWidth = width;
        mHeight = height;
        mBorderColor = borderColor;
    }

    /**
     * The arrays are allocated once and reused by later searches. Costs start at
     * Integer.MAX_VALUE, so any reached cost is lower. mParent is not cleared because it is only
     * read along chains written in the current search, which end at the start's -1.
     */
    public void resetaEstrela() {
        if (mCost == null) {
            mCost = new int[mWidth * mHeight];
            mParent = new int[mWidth * mHeight];
            mClosed = new boolean[mWidth * mHeight];
            mHeap = new int[1024];
            mHeapCost = new int[1024];
        }
        Arrays.fill(mCost, Integer.MAX_VALUE);
        Arrays.fill(mClosed, false);
        mHeapSize = 0;
    }

    /**
     * Returns the path from (fromX, fromY) to (toX, toY), both ends included, or an empty list
     * when the two are not joined.
     */
    public ArrayList<Nodo> calculaPath(int fromX, int fromY, int toX, int toY) {
        resetaEstrela();
        ArrayList<Nodo> path = new ArrayList<Nodo>();
        ByteBuffer pixels = mMap.getPixels();
        if (!isWalkable(pixels, fromX, fromY) || !isWalkable(pixels, toX, toY)) {
            return path;
        }
        // Pixels are numbered row by row: on a map 100 wide, (3, 2) is node 203, and node % mWidth
        // and node / mWidth give back x and y.
        int start = fromY * mWidth + fromX;
        int goal = toY * mWidth + toX;
        mCost[start] = 0;
        mParent[start] = -1;
        push(start, heuristic(fromX, fromY, toX, toY));

        while (mHeapSize > 0) {
            int node = pop();
            // The goal is tested before the closed check. Its first pop carries its lowest cost,
            // because the estimate never exceeds the real remaining cost.
            if (node == goal) {
                for (int n = goal; n != -1; n = mParent[n]) {
                    path.add(new Nodo(n % mWidth, n / mWidth));
                }
                Collections.reverse(path);
                return path;
            }
            if (mClosed[node]) {
                continue;
            }
            mClosed[node] = true;
            int x = node % mWidth;
            int y = node / mWidth;
            for (int i = 0; i < 8; i++) {
                int nx = x + DX[i];
                int ny = y + DY[i];
                if (!isWalkable(pixels, nx, ny)) {
                    continue;
                }
                int next = ny * mWidth + nx;
                int cost = mCost[node] + (i < 4 ? 10 : 14);
                // A closed node already has its final cost. An open one is updated only when this
                // route is cheaper, and is pushed again rather than moved within the heap.
                if (!mClosed[next] && cost < mCost[next]) {
                    mCost[next] = cost;
                    mParent[next] = node;
                    push(next, cost + heuristic(nx, ny, toX, toY));
                }
            }
        }
        return path;
    }

    private boolean isWalkable(ByteBuffer pixels, int x, int y) {
        // Each pixel is read as 4 bytes at its offset and compared whole with the border color;
        // the row stride is the Pixmap's own width.
        return x >= 0 && y >= 0 && x < mWidth && y < mHeight
                && pixels.getInt((y * mMap.getWidth() + x) * 4) != mBorderColor;
    }

    private static int heuristic(int x, int y, int toX, int toY) {
        int dx = Math.abs(x - toX);
        int dy = Math.abs(y - toY);
        // Exact cost of an unobstructed move: for dx = 3, dy = 1 it gives 30 + 4 = 34, one
        // diagonal (14) plus two straight steps (20).
        return 10 * Math.max(dx, dy) + 4 * Math.min(dx, dy);
    }

    private void push(int node, int cost) {
        // Grows both arrays together, doubling from the first 1024 entries.
        if (mHeapSize == mHeap.length) {
            mHeap = Arrays.copyOf(mHeap, mHeapSize * 2);
            mHeapCost = Arrays.copyOf(mHeapCost, mHeapSize * 2);
        }
        int i = mHeapSize++;
        while (i > 0 && mHeapCost[(i - 1) / 2] > cost) {
            mHeap[i] = mHeap[(i - 1) / 2];
            mHeapCost[i] = mHeapCost[(i - 1) / 2];
            i = (i - 1) / 2;
        }
        mHeap[i] = node;
        mHeapCost[i] = cost;
    }

    /**
     * Precondition: the heap is not empty. The last entry takes the root's place and is sifted
     * down past any cheaper child.
     */
    private int pop() {
        int top = mHeap[0];
        int node = mHeap[--mHeapSize];
        int cost = mHeapCost[mHeapSize];
        int i = 0;
        while (2 * i + 1 < mHeapSize) {
            int child = 2 * i + 1;
            if (child + 1 < mHeapSize && mHeapCost[child + 1] < mHeapCost[child]) {
                child++;
            }
            if (mHeapCost[child] >= cost) {
                break;
            }
            mHeap[i] = mHeap[child];
            mHeapCost[i] = mHeapCost[child];
            i = child;
        }
        mHeap[i] = node;
        mHeapCost[i] = cost;
        return top;
    }
}
