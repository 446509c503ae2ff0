/*
 * Lays children out left to right and starts a new row whenever the next child, with its
 * horizontal margins, would pass the width inside the padding. onMeasure measures every child,
 * then sizes the container from the widest row and the sum of the row heights. onLayout groups the
 * children into rows again using their measured sizes and places them, aligning each child
 * vertically within its row by its own gravity or, failing that, the container's. Both passes cast
 * each child's params to FlowLayout.LayoutParams, which the generateLayoutParams overrides supply.
 */
package com.norsato.ui.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import app.store.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup
{
    /**
     * Default vertical alignment for children whose LayoutParams.gravity is negative, starting as
     * TOP.
     */
    @ViewDebug.ExportedProperty(category = "measurement", flagMapping =
    {                                       @ViewDebug.FlagToString(
            mask = Gravity.TOP, equals = Gravity.TOP,
            name = "TOP"), @ViewDebug.FlagToString(
            mask = Gravity.BOTTOM, equals = Gravity.BOTTOM,
            name = "BOTTOM"), @ViewDebug.FlagToString(
            mask = Gravity.CENTER, equals = Gravity.CENTER, name = "CENTER") })
    private int mGravity = Gravity.TOP;

    /**
     * Parallel lists rebuilt on every onLayout: entry i of rowViews holds the children of row i,
     * and entry i of rowHeights holds that row's tallest child height plus its vertical margins.
     */
    private List rowViews;// 每一行的子view
    private List rowHeights;// 每行的高度


    public FlowLayout(Context paramContext)
    {
        this(paramContext, null);
    }

    public FlowLayout(Context paramContext, AttributeSet paramAttributeSet)
    {
        this(paramContext, paramAttributeSet, 0);
    }

    public FlowLayout(Context paramContext, AttributeSet paramAttributeSet,
                      int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        this.rowViews = new ArrayList();
        this.rowHeights = new ArrayList();

        // Index 0 of ATTR_IDS_C is read as the gravity. A missing attribute yields -1 and keeps
        // the TOP default, and recycle must follow the read.
        TypedArray array = paramContext.obtainStyledAttributes(paramAttributeSet, ResourceIds.ATTR_IDS_C);
        int i = array.getInt(0, -1);
        if (i >= 0)
        {
            setGravity(i);
        }
        array.recycle();
    }

    protected FlowLayout.LayoutParams generateDefaultLayoutParams()
    {
        // -2 is WRAP_CONTENT, so a child added without params wraps its content in both
        // dimensions.
        return new FlowLayout.LayoutParams(-2, -2);
    }

    public FlowLayout.LayoutParams generateLayoutParams(
            AttributeSet paramAttributeSet)
    {
        return new FlowLayout.LayoutParams(getContext(), paramAttributeSet);
    }

    protected FlowLayout.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams paramLayoutParams)
    {
        // A converted child keeps gravity -1 and so follows the container's gravity.
        return new FlowLayout.LayoutParams(paramLayoutParams);
    }

    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
                            int paramInt3, int paramInt4)
    {
        // Rows are rebuilt from scratch each pass, so rows from an earlier layout never mix in.
        this.rowViews.clear();
        this.rowHeights.clear();
        int width = getWidth();

        // 记录当前行的高度
        int lineHeight = 0;
        int lineWidth = 0;
        // 当前行的子View集合
        List lineViews = new ArrayList();
        int count = getChildCount();

        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            // GONE children take no row space and are not placed.
            if (child.getVisibility() == View.GONE)
                continue;
            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) child.getLayoutParams();
            // Example: with 300 px inside the padding and children 120, 120 and 100 px wide
            // including margins, the first two form a 240 px row and the third, needing 340,
            // starts row two. If the first child alone is wider than the space, the check is true
            // at once and an empty row of height 0 is recorded before it.
            int viewWidth = child.getMeasuredWidth();
            int viewHeight = child.getMeasuredHeight();

            // 如果当前行宽度+当前View宽度>父布局可用宽度 --> 说明当前行已放不下，需要换行
            if (viewWidth
                    + lineWidth
                    + params.leftMargin
                    + params.rightMargin
                    > width
                    - getPaddingLeft()
                    - getPaddingRight())
            {
                // 记录已满的一行
                this.rowHeights.add(Integer.valueOf(lineHeight));
                this.rowViews.add(lineViews);

                // 开始新的一行
                lineWidth = 0;
                // The new row's height starts from the wrapping child's full height, margins
                // included.
                lineHeight = viewHeight
                        + params.topMargin
                        + params.bottomMargin;
                lineViews = new ArrayList();
            }

            lineWidth += viewWidth + params.leftMargin
                    + params.rightMargin;
            lineHeight = Math.max(lineHeight, viewHeight
                    + params.topMargin
                    + params.bottomMargin);
            lineViews.add(child);
        }

        // The row still open after the loop is always recorded, so with no visible children there
        // is one empty row of height 0.
        this.rowHeights.add(Integer.valueOf(lineHeight));
        this.rowViews.add(lineViews);

        // 通过子View布局每一行
        int childWidth = getPaddingLeft();
        // childWidth acts as the x cursor within the current row and topY as that row's top edge,
        // and both start inside the padding.
        int topY = getPaddingTop();

        int rowCount = this.rowViews.size();
        for (int i = 0; i < rowCount; i++)
        {
            // 每一行的View
            List views = (List) this.rowViews.get(i);
            int rowHeight = ((Integer) this.rowHeights.get(i)).intValue();

            // 通过View布局子View
            int viewSize = views.size();
            for (int j = 0; j < viewSize; j++)
            {
                View view = (View) views.get(j);
                if (view.getVisibility() == GONE)
                {
                    continue;
                }
                FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) view
                        .getLayoutParams();

                int viewGravity = params.gravity;
                // A negative child gravity, which is the -1 default, falls back to the container's
                // mGravity.
                if (viewGravity < 0)
                {
                    viewGravity = mGravity;
                }

                // 根据gravity计算子View在行内的纵向位置
                int childTop = topY;
                // The switch matches whole values only, so combined flags such as BOTTOM|LEFT, or
                // CENTER_VERTICAL alone, fall to the default and sit at the row top. Example: a 60
                // px row holding a 40 px child with no vertical margins gives an offset of 10 for
                // CENTER and 20 for BOTTOM.
                switch (viewGravity)
                {
                    case Gravity.CENTER:
                        childTop += (rowHeight
                                - params.topMargin
                                - params.bottomMargin
                                - view.getMeasuredHeight()) / 2;
                        break;

                    case Gravity.BOTTOM:
                        childTop += (rowHeight
                                - params.topMargin
                                - params.bottomMargin
                                - view.getMeasuredHeight());
                        break;

                    default:
                        break;
                }

                int left = childWidth + params.leftMargin;
                int top = childTop + params.topMargin;
                view.layout(left, top, left + view.getMeasuredWidth(),
                        top + view.getMeasuredHeight());

                // The cursor advances by width plus horizontal margins, the same amount used when
                // grouping the rows.
                childWidth += view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }
            // Rows are stacked directly, each starting where the previous row's height ends, with
            // no gap between them.
            childWidth = getPaddingLeft();
            topY += rowHeight;
        }


    }

    // 为了测量父亲需要测量孩子
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
            {
                // A GONE last child still closes the last row.
                if (i == count - 1)
                {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            // 提前测量孩子
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // measureChild builds each child's spec from this layout's padding but not the child's
            // margins, so the margins are added here.
            MarginLayoutParams lp = (FlowLayout.LayoutParams) child
                    .getLayoutParams();
            //   子View占有的宽度\高度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;
            // 各种情况
            // 1、换行：
            // 当前行的宽度+childWidth > w
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft()
                    - getPaddingRight())
            {
                // 纪录最大行宽(取出之前的最大宽度与上一行的宽度做比较)
                width = Math.max(width, lineWidth);
                // 累加上一行的高度
                height += lineHeight;

                // 换行(新的一行从当前子View开始)
                lineWidth = childWidth;
                // The wrapping child opens the new row, so its size replaces both counters instead
                // of being added to them.
                lineHeight = childHeight;
            }
            // 2、不换行
            else
            {
                // 当前行 的宽度叠加
                lineWidth += childWidth;
                // 取最大值
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // 3、如果是最后一个子View，计入最后一行
            if (i == count - 1)
            {
                // The last child closes the final row. With no children the loop never runs and
                // the content size stays 0, leaving only the padding.
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }

        }

        // EXACTLY takes the spec size as given, while any other mode uses the padding plus the
        // content size. Example: rows 240 and 100 px wide and 50 and 40 px tall, with 8 px padding
        // on every side, give 256 by 106.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                        : getPaddingLeft() + width + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : getPaddingTop()
                        + height + getPaddingBottom());

    }

    
    public void setGravity(int paramInt)
    {
        // Only a changed value triggers a new layout pass.
        if (this.mGravity != paramInt)
        {
            this.mGravity = paramInt;
            requestLayout();
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams
    {
        /**
         * Vertical alignment of this child within its row; -1 means it uses the container's
         * gravity.
         */
        @ViewDebug.ExportedProperty(category = "layout", mapping =
        {                                       @ViewDebug.IntToString(
                from = Gravity.TOP, to = "TOP"), @ViewDebug.IntToString(
                from = Gravity.BOTTOM, to = "BOTTOM"), @ViewDebug.IntToString(
                from = Gravity.CENTER, to = "CENTER") })
        public int gravity = -1;

        public LayoutParams(Context paramContext,
                            AttributeSet paramAttributeSet)
        {
            super(paramContext, paramAttributeSet);
            // Index 0 of ATTR_IDS_D is read, defaulting to -1 when the attribute is absent.
            TypedArray array = paramContext.obtainStyledAttributes(
                    paramAttributeSet, ResourceIds.ATTR_IDS_D);
            this.gravity = array.getInt(0, -1);
            array.recycle();
        }

        public LayoutParams(int paramInt1, int paramInt2)
        {
            super(paramInt1, paramInt2);
        }

        public LayoutParams(ViewGroup.LayoutParams paramLayoutParams)
        {
            super(paramLayoutParams);
        }
    }
}
