/*
 * Holds a route's start and end nodes and derives its name, reversed path and validity check from
 * them. The nodes are shared by reference, not copied.
 */
package com.fenvalio.engine.RouteInfo;

import com.fenvalio.engine.RoutePlan.RoutePathDrive;

import java.util.Locale;

public class RoutePath {
    protected RouteNode mStart = null;
    protected RouteNode mEnd = null;

    public RoutePath() {
        super();
    }

    /**
     * Shares other's node objects, so editing a node through either path changes both.
     */
    public RoutePath(RoutePath other) {
        super();
        mStart = other.mStart;
        mEnd = other.mEnd;
    }

    /**
     * 获取起点
     *
     * @return
     */
    public RouteNode getStart() {
        return mStart;
    }

    /**
     * 获取终点;
     *
     * @return
     */
    public RouteNode getEnd() {
        return mEnd;
    }

    /**
     * 设置起点
     *
     * @param start
     */
    public void setStart(RouteNode start) {
        mStart = start;
    }

    /**
     * 设置终点;
     *
     * @param end
     */
    public void setEnd(RouteNode end) {
        mEnd = end;
    }

    /**
     * 获取路径个数
     *
     * @return
     */
    public int getPathCount() {
        // Always 2, counting only the start and end.
        return 2;
    }

    /**
     * 返回路径
     *
     * @return
     */
    public RoutePath getReurnedPath() {
        // Swaps the two nodes into a new path; the node objects themselves are shared.
        RoutePath path = new RoutePath();
        path.setStart(mEnd);
        path.setEnd(mStart);
        return path;
    }

    /**
     * 获取路线名称
     *
     * @return 路线名称
     */
    public String getRoutName() {
        // Example: start named A and end named B give "A→B".
        String strRes = String.format(Locale.getDefault(),"%s\u2192%s", mStart.mStrName,mEnd.mStrName);
        return strRes;
    }


    /**
     * 是否首尾点相等;
     *
     * @param routePath
     * @return
     */
    public boolean equale(RoutePathDrive routePath) {
        // A null node in routePath matches any node here, so a path with neither end set equals
        // every path.
        return ((routePath.mStart == null) || (routePath.mStart.equale(mStart))) &&
                ((routePath.mEnd == null) || (routePath.mEnd.equale(mEnd)));
    }

    /**
     * 检查路径起点与终点是否相同
     *
     * @return 路径起点 与 终点 相同返回0，否则返回-1
     */
    public int getInValidPathIO() {
        int iRes = -1;
        // Returns 0 when both ends have identical coordinates.
        if (this.mStart.getX() == this.mEnd.getX()
                && this.mStart.getY() == this.mEnd.getY()) {
            iRes = 0;
        }
        return iRes;
    }
}
