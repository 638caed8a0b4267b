/*
 * Describes how a sheet of paper is split into a grid of equal label cells, with lengths in
 * millimetres, and places a rendered label bitmap into its cell. Paper size, paddings, grid counts
 * and spacing are the inputs. fixupTemplateSize derives the cell size from them, or
 * syncTemplateSize resizes a single-cell sheet to a page, and isValidLayout checks the result. The
 * layout round-trips through JSON whose keys equal the field names. drawPageBitmap turns a label
 * index into a pixel offset using the fill-order flags and a dpi.
 */
package com.bratatix.editprint.common.epllabel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.bratatix.editprint.common.dslabel.DSPageLayout;

import org.json.JSONObject;

public class EPLPageLayout extends DSPageLayout {

    // 纸张
    public double m_paperWidth = 0;// 纸宽度
    public double m_paperHeight = 0;// 纸高度
    public double m_paperLeftPadding = 0;// 纸张左页边距
    public double m_paperRightPadding = 0;// 纸张右页边距
    public double m_paperTopPadding = 0;// 纸张上页边距
    public double m_paperBottomPadding = 0;// 纸张下页边距
    public int m_labelRowCount = 1;// 标签行数量
    public int m_labelColumnCount = 1;// 标签列数量
    public double m_labelRowSpacing = 0;// 行标签间距
    public double m_labelColumnSpacing = 0;// 列标签间距
    // 模板
    public double m_templateWidth = 0;// 模板宽度
    public double m_templateHeight = 0;// 模板高度
    // 版面顺序
    public boolean m_layoutSequence_horizontalToVertical = true;// 水平优先=水平优先(从上往下+从左往右). 否则是垂直优先(从左往右+从上往下).
    public boolean m_layoutSequence_leftToRight = true;// 从左往右
    public boolean m_layoutSequence_topToBottom = true;// 从上往下

    public EPLPageLayout() {
        this.initDefaults(0, 0);
    }

    public EPLPageLayout(double paperWidth, double paperHeight) {
        this.initDefaults(paperWidth, paperHeight);
    }

    //初始化
    public void initDefaults(double paperWidth, double paperHeight) {
        this.m_paperWidth = paperWidth;
        this.m_paperHeight = paperHeight;
        this.m_paperLeftPadding = 0;
        this.m_paperRightPadding = 0;
        this.m_paperTopPadding = 0;
        this.m_paperBottomPadding = 0;
        this.m_labelRowCount = 1;
        this.m_labelColumnCount = 1;
        this.m_labelRowSpacing = 0;
        this.m_labelColumnSpacing = 0;
        this.m_templateWidth = paperWidth;
        this.m_templateHeight = paperHeight;
        this.m_layoutSequence_horizontalToVertical = true;
        this.m_layoutSequence_leftToRight = true;
        this.m_layoutSequence_topToBottom = true;
    }

    //更新模板高度和宽度
    public void fixupTemplateSize() {
        // 调整m_templateWidth,m_templateHeight
        try {
            // Cleared first, so if the computation throws the width stays 0 instead of keeping the
            // old size.
            this.m_templateWidth = 0;
            // The usable width minus the gaps between columns is shared equally: paper 100 with
            // padding 5 on each side, 2 columns and spacing 10 gives (90 - 10) / 2 = 40.
            this.m_templateWidth = ((this.m_paperWidth - m_paperLeftPadding - m_paperRightPadding)
                    - (this.m_labelColumnSpacing * (this.m_labelColumnCount - 1))) / (double) this.m_labelColumnCount;
        } catch (Throwable e) {
            Log.w("EPLPageLayout", "", e);
        }
        try {
            this.m_templateHeight = 0;
            this.m_templateHeight = ((this.m_paperHeight - m_paperTopPadding - m_paperBottomPadding)
                    - (this.m_labelRowSpacing * (this.m_labelRowCount - 1))) / (double) this.m_labelRowCount;
        } catch (Throwable e) {
            Log.w("EPLPageLayout", "", e);
        }
        // Negative sizes, such as paddings plus spacing wider than the paper, are clamped to 0,
        // which isValidLayout then rejects.
        if (this.m_templateWidth < 0) {
            this.m_templateWidth = 0;
        }
        if (this.m_templateHeight < 0) {
            this.m_templateHeight = 0;
        }
    }

    //设置模板宽度和高度
    public void syncTemplateSize(double pageWidth, double pageHeight) {
        // Only a plain layout of one label with no padding or spacing follows the page size. Any
        // other layout keeps its size, because its cells are derived from the paper.
        if (this.m_labelRowCount == 1
                && this.m_labelColumnCount == 1
                && doubleEqual(this.m_paperLeftPadding, 0)
                && doubleEqual(this.m_paperRightPadding, 0)
                && doubleEqual(this.m_paperTopPadding, 0)
                && doubleEqual(this.m_paperBottomPadding, 0)
                && doubleEqual(this.m_labelRowSpacing, 0)
                && doubleEqual(this.m_labelColumnSpacing, 0)) {
            this.m_paperWidth = pageWidth;
            this.m_paperHeight = pageHeight;
            this.m_templateWidth = pageWidth;
            this.m_templateHeight = pageHeight;
        }
    }

    private static boolean doubleEqual(double v1, double v2) {
        // Values within 0.001 of each other count as equal, so tiny floating-point residue does
        // not block the sync.
        return Math.abs(v1 - v2) < 0.001;
    }

    //检验模板是否合法
    public boolean isValidLayout() {
        // Each test is a negated comparison, so NaN sizes also fail, because NaN > 0 is false.
        return !(
                !(this.m_paperWidth > 0)
                        || !(this.m_paperHeight > 0)
                        || !(this.m_templateWidth > 0)
                        || !(this.m_templateHeight > 0));
    }

    public String saveToJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Android's JSONObject throws on NaN or infinite doubles, so a layout holding such a
            // value makes this method log and return null.
            jsonObject.put("m_paperWidth", this.m_paperWidth);
            jsonObject.put("m_paperHeight", this.m_paperHeight);
            jsonObject.put("m_paperLeftPadding", this.m_paperLeftPadding);
            jsonObject.put("m_paperRightPadding", this.m_paperRightPadding);
            jsonObject.put("m_paperTopPadding", this.m_paperTopPadding);
            jsonObject.put("m_paperBottomPadding", this.m_paperBottomPadding);
            jsonObject.put("m_labelRowCount", this.m_labelRowCount);
            jsonObject.put("m_labelColumnCount", this.m_labelColumnCount);
            jsonObject.put("m_labelRowSpacing", this.m_labelRowSpacing);
            jsonObject.put("m_labelColumnSpacing", this.m_labelColumnSpacing);
            jsonObject.put("m_templateWidth", this.m_templateWidth);
            jsonObject.put("m_templateHeight", this.m_templateHeight);
            jsonObject.put("m_layoutSequence_horizontalToVertical", this.m_layoutSequence_horizontalToVertical);
            jsonObject.put("m_layoutSequence_leftToRight", this.m_layoutSequence_leftToRight);
            jsonObject.put("m_layoutSequence_topToBottom", this.m_layoutSequence_topToBottom);
            return jsonObject.toString();
        } catch (Throwable e) {
            Log.e("EPLPageLayout", "", e);
        }
        return null;
    }

    public boolean loadFromJsonString(String jsonString) {
        try {
            // Every key is required. A missing or mistyped key throws and the method returns
            // false, while fields assigned before it keep their new values.
            JSONObject jsonObject = new JSONObject(jsonString);
            this.m_paperWidth = jsonObject.getDouble("m_paperWidth");
            this.m_paperHeight = jsonObject.getDouble("m_paperHeight");
            this.m_paperLeftPadding = jsonObject.getDouble("m_paperLeftPadding");
            this.m_paperRightPadding = jsonObject.getDouble("m_paperRightPadding");
            this.m_paperTopPadding = jsonObject.getDouble("m_paperTopPadding");
            this.m_paperBottomPadding = jsonObject.getDouble("m_paperBottomPadding");
            this.m_labelRowCount = jsonObject.getInt("m_labelRowCount");
            this.m_labelColumnCount = jsonObject.getInt("m_labelColumnCount");
            this.m_labelRowSpacing = jsonObject.getDouble("m_labelRowSpacing");
            this.m_labelColumnSpacing = jsonObject.getDouble("m_labelColumnSpacing");
            this.m_templateWidth = jsonObject.getDouble("m_templateWidth");
            this.m_templateHeight = jsonObject.getDouble("m_templateHeight");
            this.m_layoutSequence_horizontalToVertical = jsonObject.getBoolean("m_layoutSequence_horizontalToVertical");
            this.m_layoutSequence_leftToRight = jsonObject.getBoolean("m_layoutSequence_leftToRight");
            this.m_layoutSequence_topToBottom = jsonObject.getBoolean("m_layoutSequence_topToBottom");
            return true;
        } catch (Throwable e) {
            Log.e("EPLPageLayout", "", e);
        }
        return false;
    }

    public static String toJsonString(EPLPageLayout pageLayout) {
        String jsonString = null;
        // A null layout also ends up here, and null is returned.
        try {
            jsonString = pageLayout.saveToJsonString();
        } catch (Throwable e) {
            Log.e("EPLPageLayout", "", e);
        }
        return jsonString;
    }

    public static EPLPageLayout fromJsonString(String jsonString) {
        try {
            // Loads into a fresh instance, so a failed parse returns null and leaves no partly
            // filled object behind.
            EPLPageLayout pageLayout = new EPLPageLayout();
            if (pageLayout.loadFromJsonString(jsonString)) {
                return pageLayout;
            }
        } catch (Throwable e) {
            Log.e("EPLPageLayout", "", e);
        }
        return null;
    }

    //绘制Bitmap
    public static void drawPageBitmap(Bitmap bitmap, Canvas canvas, EPLPageLayout schemeLayout, double dpi, int pageIndex) {
        // Draws nothing if any required object is missing.
        if (bitmap == null || canvas == null || schemeLayout == null) {
            return;
        }
        // Horizontal-first fills a row before moving down, so the column is pageIndex % columns.
        // Vertical-first fills a column first, so the column is pageIndex / rows. Right-to-left
        // mirrors the column as columns - 1 - column.
        long pixelX;
        if (schemeLayout.m_layoutSequence_horizontalToVertical) {
            if (schemeLayout.m_layoutSequence_leftToRight) {
                // The offset in millimetres is converted to pixels and rounded. With left padding
                // 5, spacing 10, width 40 and 2 columns, pageIndex 3 falls in column 1, giving 5 +
                // 50 = 55 mm. At 203 dpi that is 55 / 25.4 * 203 ≈ 439.6, so 440.
                pixelX = Math.round((schemeLayout.m_paperLeftPadding + (pageIndex % schemeLayout.m_labelColumnCount) * (schemeLayout.m_labelColumnSpacing + schemeLayout.m_templateWidth)) / 25.4 * dpi);
            } else {
                pixelX = Math.round((schemeLayout.m_paperLeftPadding + (schemeLayout.m_labelColumnCount - 1 - (pageIndex % schemeLayout.m_labelColumnCount)) * (schemeLayout.m_labelColumnSpacing + schemeLayout.m_templateWidth)) / 25.4 * dpi);
            }
        } else {
            if (schemeLayout.m_layoutSequence_leftToRight) {
                pixelX = Math.round((schemeLayout.m_paperLeftPadding + (pageIndex / schemeLayout.m_labelRowCount) * (schemeLayout.m_labelColumnSpacing + schemeLayout.m_templateWidth)) / 25.4 * dpi);
            } else {
                pixelX = Math.round((schemeLayout.m_paperLeftPadding + (schemeLayout.m_labelColumnCount - 1 - (pageIndex / schemeLayout.m_labelRowCount)) * (schemeLayout.m_labelColumnSpacing + schemeLayout.m_templateWidth)) / 25.4 * dpi);
            }
        }
        // Rows follow the same pattern as columns: horizontal-first uses pageIndex / columns,
        // vertical-first uses pageIndex % rows, and bottom-to-top flips the row as rows - 1 - row.
        long pixelY;
        if (schemeLayout.m_layoutSequence_horizontalToVertical) {
            if (schemeLayout.m_layoutSequence_topToBottom) {
                pixelY = Math.round((schemeLayout.m_paperTopPadding + (pageIndex / schemeLayout.m_labelColumnCount) * (schemeLayout.m_labelRowSpacing + schemeLayout.m_templateHeight)) / 25.4 * dpi);
            } else {
                pixelY = Math.round((schemeLayout.m_paperTopPadding + (schemeLayout.m_labelRowCount - 1 - (pageIndex / schemeLayout.m_labelColumnCount)) * (schemeLayout.m_labelRowSpacing + schemeLayout.m_templateHeight)) / 25.4 * dpi);
            }
        } else {
            if (schemeLayout.m_layoutSequence_topToBottom) {
                pixelY = Math.round((schemeLayout.m_paperTopPadding + (pageIndex % schemeLayout.m_labelRowCount) * (schemeLayout.m_labelRowSpacing + schemeLayout.m_templateHeight)) / 25.4 * dpi);
            } else {
                pixelY = Math.round((schemeLayout.m_paperTopPadding + (schemeLayout.m_labelRowCount - 1 - (pageIndex % schemeLayout.m_labelRowCount)) * (schemeLayout.m_labelRowSpacing + schemeLayout.m_templateHeight)) / 25.4 * dpi);
            }
        }
        // The bitmap is drawn at its own size, and the cell size is not applied to it.
        canvas.drawBitmap(bitmap, (int) pixelX, (int) pixelY, new Paint());
    }
}
