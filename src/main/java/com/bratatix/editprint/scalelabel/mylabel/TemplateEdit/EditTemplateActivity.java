/*
 * Runs the label-template editor. It loads a TemplateItem passed through the Intent and rebuilds a
 * DSPageView from the template's JSON string. The user can then add, edit, arrange, rotate, print
 * and save label items. Every toolbar view sends its clicks to the one onClick switch, and each
 * handler that changes the page ends with mUndoRedoManager.Stage(); the undo listener turns the
 * whole page into serialized JSON bytes and restores it from them. The page view reports selection
 * changes to selectionChanged, which shows or hides the edit, property, font and line bars to
 * match how many items are selected and what kind they are. Results from image picking, logo
 * picking and scanning come back through onActivityResult, where they become new bitmap items or
 * text inserted into the inline text box.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplateEdit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.editprint.common.dslabel.DSAlignment;
import com.bratatix.editprint.common.dslabel.DSDistribute;
import com.bratatix.editprint.common.dslabel.DSItemBarcode;
import com.bratatix.editprint.common.dslabel.DSItemBarcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemBitmap;
import com.bratatix.editprint.common.dslabel.DSItemBox;
import com.bratatix.editprint.common.dslabel.DSItemLineV1;
import com.bratatix.editprint.common.dslabel.DSItemQrcode;
import com.bratatix.editprint.common.dslabel.DSItemQrcodeV1;
import com.bratatix.editprint.common.dslabel.DSItemRect;
import com.bratatix.editprint.common.dslabel.DSItemText;
import com.bratatix.editprint.common.dslabel.DSItemTextV1;
import com.bratatix.editprint.common.dslabel.DSItemType;
import com.bratatix.editprint.common.dslabel.DSItemView;
import com.bratatix.editprint.common.dslabel.DSLabelView;
import com.bratatix.editprint.common.dslabel.DSPageView;
import com.bratatix.editprint.common.dslabel.DSTypeFace;
import com.bratatix.editprint.common.dslabel.DSUtils;
import com.bratatix.editprint.common.epllabel.EPLPageData;
import com.bratatix.editprint.common.epllabel.EPLPageLayout;
import com.bratatix.editprint.common.epllabel.EPLStringData;
import com.bratatix.editprint.common.epllabel.EPLStringDataField;
import com.bratatix.editprint.common.epllabel.EPLUtils;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.TemplateCreate.TemplateCreateUtils;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateForm;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateItem;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateManager;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplatePath;
import com.bratatix.editprint.scalelabel.mylabel.TemplateManagement.TemplateStorage;
import com.bratatix.editprint.scalelabel.mylabel.TemplatePrint.EPLPrintUtils;
import com.bratatix.editprint.scalelabel.mylabel.UIExtend.ComboBox;
import com.bratatix.editprint.scalelabel.mylabel.Utils.DensityUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.ImageUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.ScanUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.SnackBarUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.StringArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is both the click listener for every toolbar view and the page view's selection
 * listener, so nearly all UI events end up in onClick or selectionChanged. Each dialog keeps its
 * inflated views in local variables captured by its OK listener, and those views are read only
 * when OK is pressed, not when the dialog opens.
 */
public class EditTemplateActivity extends AppCompatActivity implements View.OnClickListener, DSPageView.DSPageViewSelectionChangedListener
{
    /**
     * Log tag used by the layout-click and undo-list logging below.
     */
    private static final String TAG = "EditTemplateActivity";
    /**
     * Intent extra key under which the launching code must put a Serializable TemplateItem;
     * onCreate reads it without a null check.
     */
    public static final String Extra_TemplateItem = "Extra_TemplateItem";

    /**
     * Outer view that hosts the page. Zoom commands go through it (setPageScale,
     * setPageScaleToFitWidth) rather than through mPageView, and onCreate adds it to layoutLabel.
     */
    private DSLabelView mLabelView;
    /**
     * The page being edited, taken from mLabelView in onCreate. Handlers read its selection
     * through DSUtils, and they serialize it for saving, printing, change detection and undo
     * snapshots.
     */
    private DSPageView mPageView;
    /**
     * Typed shortcut to mPageView.m_pageData, cast once in onCreate. It holds page-wide print
     * settings plus the variable and counter maps, and translate() turns an item's EPL string into
     * the data the item shows.
     */
    private EPLPageData mPageData;
    /**
     * Typed shortcut to mPageView.m_pageLayout, cast once in onCreate; the page-setup dialog calls
     * initDefaults on it with the new page size.
     */
    private EPLPageLayout mPageLayout;
    /**
     * The template passed in by the caller. Its m_templateFormJsonString is the baseline the
     * return button compares against, and a successful save rewrites that string and the path
     * fields so later comparisons use the saved state.
     */
    private TemplateItem mTemplateItem;
    private LinearLayout llReturn;
    private LinearLayout llSave;
    private LinearLayout llRotate;
    private LinearLayout llPrint;
    private LinearLayout llSelectAll;
    private LinearLayout llSingleSelection;
    private LinearLayout llMultiSelection;
    private LinearLayout llUndo;
    private LinearLayout llRedo;
    private LinearLayout llZoomIn;
    private LinearLayout llZoomOut;
    private LinearLayout llZoomFit;
    /**
     * Container that holds mLabelView. Its own click clears the selection, so tapping outside any
     * item deselects everything.
     */
    private RelativeLayout layoutLabel;
    /**
     * Bar shown whenever at least one item is selected; selectionChanged makes it INVISIBLE, not
     * GONE, when nothing is selected, so it keeps its space in the layout.
     */
    private LinearLayout llPropertiesBar;
    /**
     * Horizontally scrolling edit bar (copy, delete, move, lock, align); selectionChanged toggles
     * it together with llPropertiesBar.
     */
    private HorizontalScrollView svEditBar;
    /**
     * Opens the single-item property dialog. selectionChanged shows it only when exactly one item
     * is selected, and the handler also checks for one selection.
     */
    private LinearLayout llProperties;
    private LinearLayout llSetup;
    private LinearLayout llVariables;
    private LinearLayout llCounters;
    private LinearLayout llText;
    private LinearLayout llBarcode;
    private LinearLayout llQrcode;
    private LinearLayout llRect;
    private LinearLayout llLine;
    private LinearLayout llBox;
    private LinearLayout llImage;
    private LinearLayout llLogo;
    private LinearLayout llPage;
    //编辑栏布局元素
    private LinearLayout llCopy;
    private LinearLayout llDelete;
    private LinearLayout llMoveToTop;
    private LinearLayout llMoveToBottom;
    private LinearLayout llLock;
    private LinearLayout llUnlock;
    private LinearLayout llMoveLeft;
    private LinearLayout llMoveRight;
    private LinearLayout llMoveUp;
    private LinearLayout llMoveDown;
    private LinearLayout llLayoutHorizontalCenter;
    private LinearLayout llLayoutVerticalCenter;
    /**
     * Group holding the align buttons. It only has its visibility changed in selectionChanged and
     * is given no click listener itself.
     */
    private LinearLayout llAlign;
    private LinearLayout llAlignLeft;
    private LinearLayout llAlignRight;
    private LinearLayout llAlignVerticalCenter;
    private LinearLayout llAlignTop;
    private LinearLayout llAlignBottom;
    private LinearLayout llAlignHorizontalCenter;
    /**
     * Group holding the two distribute buttons. selectionChanged shows it only when three or more
     * items are selected.
     */
    private LinearLayout llDistribute;
    private LinearLayout llDistributeHorizontalSpacing;
    private LinearLayout llDistributeVerticalSpacing;

    /**
     * Sets up the editor in a fixed order: find views, bind listeners, build the label and page
     * views, load the template JSON into the page, then configure the undo manager. The page must
     * exist before deserializing, and Reset() is called only after the template has been loaded
     * into it. The final steps schedule a one-time zoom-to-fit and force an initial selection
     * update.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, which would otherwise find nothing.
        setContentView(R.layout.activity_edit_template);

        //查找界面元素
        layoutLabel = findViewById(R.id.layoutLabel);
        llReturn = findViewById(R.id.llReturn);
        llSave = findViewById(R.id.llSave);
        llRotate = findViewById(R.id.llRotate);
        llPrint = findViewById(R.id.llPrint);
        llSelectAll = findViewById(R.id.llSelectAll);
        llSingleSelection = findViewById(R.id.llSingleSelection);
        llMultiSelection = findViewById(R.id.llMultiSelection);
        llUndo = findViewById(R.id.llUndo);
        llRedo = findViewById(R.id.llRedo);
        llZoomIn = findViewById(R.id.llZoomIn);
        llZoomOut = findViewById(R.id.llZoomOut);
        llZoomFit = findViewById(R.id.llZoomFit);
        llText = findViewById(R.id.llText);
        llBarcode = findViewById(R.id.llBarcode);
        llQrcode = findViewById(R.id.llQrcode);
        llRect = findViewById(R.id.llRect);
        llLine = findViewById(R.id.llLine);
        llBox = findViewById(R.id.llBox);
        llImage = findViewById(R.id.llImage);
        llLogo = findViewById(R.id.llLogo);
        llPage = findViewById(R.id.llPage);
        llSetup = findViewById(R.id.llSetup);
        llVariables = findViewById(R.id.llVariables);
        llCounters = findViewById(R.id.llCounters);
        llPropertiesBar = findViewById(R.id.llPropertiesBar);
        llProperties = findViewById(R.id.llProperties);
        llTextInput = findViewById(R.id.llTextInput);
        svLineControl = findViewById(R.id.svLineControl);
        svFontControl = findViewById(R.id.svFontControl);
        etText = findViewById(R.id.etText);
        llScan = findViewById(R.id.llScan);
        llEditField = findViewById(R.id.llEditField);
        llLineDegree0 = findViewById(R.id.llLineDegree0);
        llLineDegree90 = findViewById(R.id.llLineDegree90);
        llLineDegree45 = findViewById(R.id.llLineDegree45);
        llLineDegree135 = findViewById(R.id.llLineDegree135);
        llTextSizePlus = findViewById(R.id.llTextSizePlus);
        llTextSizeMinus = findViewById(R.id.llTextSizeMinus);
        //编辑栏布局元素
        svEditBar = findViewById(R.id.svEditBar);
        llCopy = findViewById(R.id.llCopy);
        llDelete = findViewById(R.id.llDelete);
        llMoveToTop = findViewById(R.id.llMoveToTop);
        llMoveToBottom = findViewById(R.id.llMoveToBottom);
        llLock = findViewById(R.id.llLock);
        llUnlock = findViewById(R.id.llUnlock);
        llMoveLeft = findViewById(R.id.llMoveLeft);
        llMoveRight = findViewById(R.id.llMoveRight);
        llMoveUp = findViewById(R.id.llMoveUp);
        llMoveDown = findViewById(R.id.llMoveDown);
        llLayoutHorizontalCenter = findViewById(R.id.llLayoutHorizontalCenter);
        llLayoutVerticalCenter = findViewById(R.id.llLayoutVerticalCenter);
        llAlign = findViewById(R.id.llAlign);
        llAlignLeft = findViewById(R.id.llAlignLeft);
        llAlignRight = findViewById(R.id.llAlignRight);
        llAlignVerticalCenter = findViewById(R.id.llAlignVerticalCenter);
        llAlignTop = findViewById(R.id.llAlignTop);
        llAlignBottom = findViewById(R.id.llAlignBottom);
        llAlignHorizontalCenter = findViewById(R.id.llAlignHorizontalCenter);
        llDistribute = findViewById(R.id.llDistribute);
        llDistributeHorizontalSpacing = findViewById(R.id.llDistributeHorizontalSpacing);
        llDistributeVerticalSpacing = findViewById(R.id.llDistributeVerticalSpacing);

        //绑定点击事件
        layoutLabel.setOnClickListener(this);
        llReturn.setOnClickListener(this);
        llSave.setOnClickListener(this);
        llRotate.setOnClickListener(this);
        llPrint.setOnClickListener(this);
        llSelectAll.setOnClickListener(this);
        llSingleSelection.setOnClickListener(this);
        llMultiSelection.setOnClickListener(this);
        llUndo.setOnClickListener(this);
        llRedo.setOnClickListener(this);
        llZoomIn.setOnClickListener(this);
        llZoomOut.setOnClickListener(this);
        llZoomFit.setOnClickListener(this);
        llText.setOnClickListener(this);
        llBarcode.setOnClickListener(this);
        llQrcode.setOnClickListener(this);
        llRect.setOnClickListener(this);
        llLine.setOnClickListener(this);
        llBox.setOnClickListener(this);
        llImage.setOnClickListener(this);
        llLogo.setOnClickListener(this);
        llPage.setOnClickListener(this);
        llSetup.setOnClickListener(this);
        llVariables.setOnClickListener(this);
        llCounters.setOnClickListener(this);
        llProperties.setOnClickListener(this);
        llScan.setOnClickListener(this);
        llEditField.setOnClickListener(this);
        llLineDegree0.setOnClickListener(this);
        llLineDegree90.setOnClickListener(this);
        llLineDegree45.setOnClickListener(this);
        llLineDegree135.setOnClickListener(this);
        llTextSizePlus.setOnClickListener(this);
        llTextSizeMinus.setOnClickListener(this);
        //绑定编辑栏事件
        llCopy.setOnClickListener(this);
        llDelete.setOnClickListener(this);
        llMoveToTop.setOnClickListener(this);
        llMoveToBottom.setOnClickListener(this);
        llLock.setOnClickListener(this);
        llUnlock.setOnClickListener(this);
        llMoveLeft.setOnClickListener(this);
        llMoveRight.setOnClickListener(this);
        llMoveUp.setOnClickListener(this);
        llMoveDown.setOnClickListener(this);
        llLayoutHorizontalCenter.setOnClickListener(this);
        llLayoutVerticalCenter.setOnClickListener(this);
        llAlignLeft.setOnClickListener(this);
        llAlignRight.setOnClickListener(this);
        llAlignVerticalCenter.setOnClickListener(this);
        llAlignTop.setOnClickListener(this);
        llAlignBottom.setOnClickListener(this);
        llAlignHorizontalCenter.setOnClickListener(this);
        llDistributeHorizontalSpacing.setOnClickListener(this);
        llDistributeVerticalSpacing.setOnClickListener(this);

        //创建主要元素mLabelView和mPageView
        mLabelView = new DSLabelView(this);
        layoutLabel.addView(mLabelView);
        mPageView = mLabelView.getPageView();
        // Starting page of 48 by 30 at 203 dpi and scale 1. These values are in effect unless the
        // template JSON loaded below sets others.
        mPageView.m_mmw = 48;
        mPageView.m_mmh = 30;
        mPageView.m_dpi = TemplatePath.TemplateResolution_203dpi;
        mPageView.m_scale = 1.0f;
        // Registering this activity makes selectionChanged run on selection changes. The touch
        // listener stages an undo snapshot after a drag or a stretch.
        mPageView.registerSelectionChangedListener(this);
        mPageView.registerTouchEventListener(mPageViewTouchEventListener);
        // Fresh page data and page layout objects are attached to the page view and kept in the
        // typed fields mPageData and mPageLayout.
        mPageView.m_pageData = new EPLPageData();
        mPageData = (EPLPageData)mPageView.m_pageData;
        mPageView.m_pageLayout = new EPLPageLayout();
        mPageLayout = (EPLPageLayout)mPageView.m_pageLayout;
        // Builds the two stretch handle images, each 40 by 40 through DensityUtils.dp2px with the
        // image fitted to the centre, and hands them to the page view.
        ivStretchRight = new ImageView(this);
        ivStretchRight.setImageResource(R.drawable.stretch_right);
        ivStretchRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivStretchRight.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dp2px(this, 40), DensityUtils.dp2px(this, 40)));
        ivStretchBottom = new ImageView(this);
        ivStretchBottom.setImageResource(R.drawable.stretch_bottom);
        ivStretchBottom.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivStretchBottom.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dp2px(this, 40), DensityUtils.dp2px(this, 40)));
        mPageView.setStretchButtons(ivStretchRight, ivStretchBottom);

        //从Intent获取要编辑的TemplateItem
        //m_templateFormJsonString记录了TemplateForm的内容
        mTemplateItem = (TemplateItem) getIntent().getSerializableExtra(Extra_TemplateItem);
        //把DSPageView以TemplateForm的JsonString反序列化
        EPLUtils.deserializePageViewFromJsonString(mPageView, mTemplateItem.m_templateForm.m_templateFormJsonString);
        //以指定的模板暂存目录初始化mUndoRedoManager
        //设定mUndoRedoManager的m_listener
        //重设mUndoRedoManager
        mUndoRedoManager.m_stageDirectory = TemplateManager.getTemplatesUndoRedoStagingDirectory();
        mUndoRedoManager.m_listener = mUndoRedoListener;
        mUndoRedoManager.Reset();

        //首次布局完成后适配页面宽度，回调中立即移除监听，只执行一次
        mPageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                mPageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Reuses the llZoomFit click handler so that fitting is done in only one place.
                llZoomFit.performClick();
            }
        });
        //手动触发界面元素更新
        mPageView.triggerSelectionChangedEvent();
        //手动触发选择模式按钮点击事件-单选模式
        llSingleSelection.performClick();
    }

    /**
     * Only defers to the framework; the activity holds no resources that need explicit release
     * here.
     */
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Request codes for the image picker, camera permission, scanner and logo picker. Each must
     * stay distinct, because onActivityResult and onRequestPermissionsResult dispatch on them. The
     * permission code is only used in the permission callback.
     */
    private static final int RequestCode_SelectImage = 1;
    private static final int RequestCode_RequestCameraPermission = 2;
    private static final int RequestCode_ScanBarcodeAndQrcode = 3;
    private static final int RequestCode_SelectLogo = 4;

    @Override
    public void onClick(View view)
    {
        // One switch handles every toolbar view by id. Most cases check mPageView for null first,
        // and every case that changes the page ends with mUndoRedoManager.Stage() so the change
        // can be undone.
        switch (view.getId())
        {
            case R.id.layoutLabel:
            {
                // A tap on the empty label area deselects every selected item on the page.
                Log.i(TAG, "onClick layoutLabel");
                if (mPageView != null)
                {
                    DSUtils.setItemViewsSelected(DSUtils.getPageViewSelectedChildItemViews(mPageView), false);
                }
                break;
            }
            case R.id.llReturn:
            {
                //本地模板内容有改动时提示是否保存
                final boolean template_changed = mTemplateItem.m_templateStorage == TemplateStorage.TemplateStorage_SDCard
                        && mTemplateItem.m_templatePath.m_templateSource.compareTo("LocalTemplates") == 0
                        && EPLUtils.serializePageViewToJsonString(mPageView).compareTo(mTemplateItem.m_templateForm.m_templateFormJsonString) != 0;
                if (template_changed)
                {
                    new AlertDialog.Builder(EditTemplateActivity.this)
                                    .setTitle(R.string.edittemplateactivity_current_template_changed_save_or_not)
                                    .setPositiveButton(R.string.edittemplateactivity_save,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Saving goes through the llSave handler, which
                                                    // opens the name dialog. The activity stays open
                                                    // after that save, and the user has to press return
                                                    // again to leave.
                                                    llSave.performClick();
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.edittemplateactivity_not_save,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Leaves without saving; the page edits are
                                                    // discarded.
                                                    finish();
                                                }
                                            }
                                    )
                                    .show();
                }
                else
                {
                    finish();
                }
                break;
            }
            case R.id.llSave:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // A fresh dialog view is inflated on each press, so no state carries over from
                    // an earlier save attempt.
                    View view_save_page = getLayoutInflater().inflate(R.layout.dialog_save_template, null);
                    ComboBox comboBoxTemplateCategory = view_save_page.findViewById(R.id.comboBoxTemplateCategory);
                    EditText editTextTemplateName = view_save_page.findViewById(R.id.editTextTemplateName);
                    // The category list is chosen by the page's rounded dpi. It is prefilled with
                    // the current category and name, so saving back to the same location takes one
                    // tap.
                    comboBoxTemplateCategory.setData(TemplateCreateUtils.GetLocalTemplatesCategoryList(this, (int)Math.round(mPageView.m_dpi)));
                    comboBoxTemplateCategory.setText(mTemplateItem.m_templatePath.m_templateCategory);
                    editTextTemplateName.setSingleLine(true);
                    editTextTemplateName.setText(mTemplateItem.m_templatePath.m_templateName);

                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_save_page)
                            .setTitle(R.string.edittemplate_please_input_template_name)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Both inputs are trimmed. If either is empty the
                                            // listener just returns, and since AlertDialog buttons
                                            // dismiss the dialog after their listener runs,
                                            // nothing is saved and no message is shown.
                                            String template_category = comboBoxTemplateCategory.getText().trim();
                                            String template_name = editTextTemplateName.getText().toString().trim();
                                            if (template_category.isEmpty() || template_name.isEmpty())
                                            {
                                                return;
                                            }
                                            // The validator receives the category and the name
                                            // joined with nothing between them, e.g. "Food" +
                                            // "Apple" gives "FoodApple". A rejected name returns
                                            // without saving.
                                            if (!TemplateCreateUtils.ValidateTemplateName(EditTemplateActivity.this, template_category+template_name))
                                            {
                                                return;
                                            }
                                            //PageView有变动需要更新JsonString
                                            String json = EPLUtils.serializePageViewToJsonString(mPageView);
                                            new TemplateForm(json);
                                            // The device folder comes from the rounded dpi, so a
                                            // 203 dpi page and a 300 dpi page are filed
                                            // separately.
                                            String template_device = TemplatePath.getTemplateDeviceFromDpi(Math.round(mPageView.m_dpi));
                                            // The path always uses source "LocalTemplates" and
                                            // user "AllUser". Saving a template that came from
                                            // elsewhere therefore writes a local copy instead of
                                            // changing the original.
                                            TemplatePath templatePath = new TemplatePath("LocalTemplates", "AllUser", template_device, template_category, template_name);
                                            // The storage argument 0 matches the m_templateStorage
                                            // value that the return check looks for.
                                            if (TemplateManager.saveTemplateFormContentToPath
                                            (
                                                TemplateStorage.TemplateStorage_SDCard,
                                                templatePath,
                                                json
                                            ))
                                            {
                                                //保存成功，更改mTemplateItem记录的TemplatePath
                                                mTemplateItem.m_templateForm.m_templateFormJsonString = json;
                                                mTemplateItem.m_templateStorage = TemplateStorage.TemplateStorage_SDCard;
                                                mTemplateItem.m_templatePath.m_templateSource = "LocalTemplates";
                                                mTemplateItem.m_templatePath.m_templateCategory = template_category;
                                                mTemplateItem.m_templatePath.m_templateName = template_name;
                                                //重设mUndoRedoManager
                                                mUndoRedoManager.Reset();
                                                //保存成功给提示
                                                SnackBarUtils.showMessage(EditTemplateActivity.this, R.string.edittemplateactivity_save_to_local_success);
                                            }
                                            else
                                            {
                                                //保存失败给提示
                                                SnackBarUtils.showMessage(EditTemplateActivity.this, R.string.edittemplateactivity_save_to_local_failed);
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llRotate:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Rotates the whole page clockwise, refits the zoom to the rotated page, then
                    // stages, so an undo returns to the unrotated page.
                    DSUtils.clockwiseRotatePageView(mPageView);
                    llZoomFit.performClick();
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llPrint:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // The whole page, including print speed, density, copies and the other page
                    // settings, is serialized and passed to the print helper.
                    String json = EPLUtils.serializePageViewToJsonString(mPageView);
                    EPLPrintUtils.TestPrint(this, json);
                }
                break;
            }
            case R.id.llSelectAll:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Selects every item on the page whatever the selection mode; the page view
                    // then reports the change to selectionChanged.
                    DSUtils.setItemViewsSelected(DSUtils.getPageViewAllChildItemViews(mPageView), true);
                }
                break;
            }
            case R.id.llSingleSelection:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Mode 0 is single selection and mode 1 is multi selection. The two buttons'
                    // selected states are kept opposite so one always shows as active.
                    mPageView.m_selectionMode = DSPageView.DSSelectionModeSingleSelection;
                    llSingleSelection.setSelected(true);
                    llMultiSelection.setSelected(false);
                }
                break;
            }
            case R.id.llMultiSelection:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    mPageView.m_selectionMode = DSPageView.DSSelectionModeMultiSelection;
                    llMultiSelection.setSelected(true);
                    llSingleSelection.setSelected(false);
                }
                break;
            }
            case R.id.llUndo:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Undo and redo are delegated to the manager. A restored state reaches this
                    // activity through mUndoRedoListener.onCurrentStateChanged, which rebuilds the
                    // page from JSON.
                    mUndoRedoManager.Undo();
                }
                break;
            }
            case R.id.llRedo:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    mUndoRedoManager.Redo();
                }
                break;
            }
            case R.id.llZoomIn:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Each press multiplies the current scale by 1.2, so from 1.0 the scale goes
                    // to 1.2 and then 1.44. Zooming out multiplies by 0.8, so in followed by out
                    // gives 1.2 × 0.8 = 0.96, not 1.0.
                    double scale = mPageView.m_scale * 1.2;
                    mLabelView.setPageScale(scale);
                }
                break;
            }
            case R.id.llZoomOut:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    double scale = mPageView.m_scale * 0.8;
                    mLabelView.setPageScale(scale);
                }
                break;
            }
            case R.id.llZoomFit:
            {
                // Checks mLabelView rather than mPageView because the fit is done by the label
                // view. onCreate, rotate, page setup and undo restore also call this case.
                if (mLabelView != null)
                {
                    mLabelView.setPageScaleToFitWidth();
                }
                break;
            }
            case R.id.llText:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Opens the new-text dialog with empty text, the first font entry and the
                    // font-size entry at index 3 preselected.
                    final View view_create_text = getLayoutInflater().inflate(R.layout.layout_create_text, null);
                    EditText editTextTextData = view_create_text.findViewById(R.id.editTextTextData);
                    Spinner spinnerTextFontName = view_create_text.findViewById(R.id.spinnerTextFontName);
                    Spinner spinnerTextFontSize = view_create_text.findViewById(R.id.spinnerTextFontSize);
                    CheckBox checkBoxTextLineWrap = view_create_text.findViewById(R.id.checkBoxTextLineWrap);
                    editTextTextData.setText("");
                    spinnerTextFontName.setSelection(0);
                    spinnerTextFontSize.setSelection(3);
                    // The position is worked out when the dialog opens, not when OK is pressed;
                    // see suitableNewItemPosition for how it is chosen.
                    final PointF pt = suitableNewItemPosition();
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_create_text)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // The text comes from the field, or from its hint when
                                            // the field is empty. It is empty only if both are
                                            // empty, which shows a toast and adds nothing.
                                            Context context = view_create_text.getContext();
                                            String str = editTextTextData.getText().toString();
                                            if (str.isEmpty())//默认用Hint值
                                            {
                                                str = editTextTextData.getHint().toString();
                                            }
                                            if (str.isEmpty())//无效则提示失败
                                            {
                                                Toast.makeText(context, R.string.edittemplate_string_format_invalid, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The literal text becomes a single constant field
                                            // (type 0) and is combined into one EPL string. That
                                            // stored form is what the inline text box and the
                                            // field editor later split apart again.
                                            List<EPLStringDataField> fields = new ArrayList<>();
                                            fields.add(new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeConstant, str));
                                            String eplstring = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fields);
                                            // Without line wrap a DSItemText is created, which
                                            // sizes itself from its text. With line wrap a
                                            // DSItemTextV1 is created with a fixed 20 by 3 box and
                                            // alignment settings.
                                            if (!checkBoxTextLineWrap.isChecked()) {
                                                DSItemText item = new DSItemText(context);
                                                item.m_dpi = mPageView.m_dpi;
                                                item.m_scale = mPageView.m_scale;
                                                item.m_itemData = new EPLStringData(eplstring);
                                                // m_itemData keeps the EPL source string, and m_data
                                                // holds the text translated through the page data,
                                                // which is what the item renders.
                                                item.m_data = mPageData.translate(item.m_itemData);
                                                // Any font entry other than the first one selects
                                                // font type 1; m_fontName is left empty in both
                                                // cases.
                                                if (spinnerTextFontName.getSelectedItemPosition() != 0) {
                                                    item.m_fontType = DSTypeFace.DSTypeFaceSystemFont;
                                                } else {
                                                    item.m_fontType = DSTypeFace.DSTypeFacePrinterFont;
                                                }
                                                item.m_fontName = "";
                                                // If the selected size text is not an integer, the
                                                // item keeps its default font size and is still
                                                // added.
                                                try {
                                                    item.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                                item.m_widthScale = 1;
                                                item.m_heightScale = 1;
                                                item.m_bold = false;
                                                item.m_inverse = false;
                                                item.m_rotation = 0.0f;
                                                item.m_mmx = pt.x;
                                                item.m_mmy = pt.y;
                                                // Rendering and view update come before the item is
                                                // added. Selecting it makes selectionChanged show
                                                // its bars, and Stage runs last so the snapshot
                                                // includes the new, selected item.
                                                item.renderContent();
                                                item.updateView();
                                                mPageView.addChildItemView(item);
                                                DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                                                mUndoRedoManager.Stage();
                                            }
                                            else
                                            {
                                                DSItemTextV1 item = new DSItemTextV1(context);
                                                item.m_dpi = mPageView.m_dpi;
                                                item.m_scale = mPageView.m_scale;
                                                item.m_itemData = new EPLStringData(eplstring);
                                                item.m_data = mPageData.translate(item.m_itemData);
                                                item.m_fontType = DSTypeFace.DSTypeFacePrinterFont;
                                                item.m_fontName = "";
                                                try {
                                                    item.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
                                                } catch (Throwable throwable) {
                                                    throwable.printStackTrace();
                                                }
                                                item.m_lineSpacing = 0;
                                                item.m_widthScale = 1;
                                                item.m_heightScale = 1;
                                                item.m_textAlignment = 0;
                                                // Builds the alignment value 0 | 1 | 0x10 = 0x11.
                                                // Under the bit scheme commented in the barcode
                                                // property dialog, that is left horizontally and top
                                                // vertically.
                                                item.m_textAlignment |= DSAlignment.AlignLeft;
                                                item.m_textAlignment |= DSAlignment.AlignTop;
                                                item.m_bold = false;
                                                item.m_inverse = false;
                                                item.m_underline = false;
                                                item.m_alpha = 0.0;
                                                item.m_rotation = 0.0f;
                                                item.m_mmx = pt.x;
                                                item.m_mmy = pt.y;
                                                item.m_mmw = 20.0;
                                                item.m_mmh = 3.0;
                                                item.renderContent();
                                                item.updateView();
                                                mPageView.addChildItemView(item);
                                                DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                                                mUndoRedoManager.Stage();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llBarcode:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Opens the new-barcode dialog, prefilled with quoted sample data and with the
                    // barcode type entry at index 8 preselected.
                    final View view_create_barcode = getLayoutInflater().inflate(R.layout.layout_create_barcode, null);
                    EditText editTextBarcodeData = view_create_barcode.findViewById(R.id.editTextBarcodeData);
                    Spinner spinnerBarcodeType = view_create_barcode.findViewById(R.id.spinnerBarcodeType);
                    editTextBarcodeData.setText("\"No.123456\"");
                    final PointF pt = suitableNewItemPosition();
                    spinnerBarcodeType.setSelection(8);
                    spinnerBarcodeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                        {
                            //对应条码类型的内容
                            final String[] contents = {"12345678901", "123456", "123456789012", "1234567", "39", "25", "A123456A", "93", "No.123456", "11", "123456", "12345678901234"};
                            editTextBarcodeData.setText(contents[position]);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {
                        }
                    });
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_create_barcode)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Empty data shows a toast and adds nothing. Otherwise
                                            // the data becomes one constant EPL field, just as in
                                            // the text dialog.
                                            Context context = view_create_barcode.getContext();
                                            String str = editTextBarcodeData.getText().toString();
                                            if (str.isEmpty())//无效则提示失败
                                            {
                                                Toast.makeText(context, R.string.edittemplate_string_format_invalid, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            List<EPLStringDataField> fields = new ArrayList<>();
                                            fields.add(new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeConstant, str));
                                            String eplstring = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fields);
                                            DSItemBarcode item = new DSItemBarcode(context);
                                            item.m_dpi = mPageView.m_dpi;
                                            item.m_scale = mPageView.m_scale;
                                            item.m_itemData = new EPLStringData(eplstring);
                                            item.m_data = mPageData.translate(item.m_itemData);
                                            // New barcodes start with unit width 2, no rotation,
                                            // text position 1 and a 6.0 barcode height.
                                            item.m_barcodeUnitWidth = 2;
                                            item.m_rotation = 0;
                                            // The type code normally equals the spinner position.
                                            // The entry reading "ITF14" is the exception and is
                                            // given code 28, so the spinner order must keep
                                            // matching the type codes.
                                            if("ITF14".equals(spinnerBarcodeType.getSelectedItem())){
                                                item.m_barcodeType=DSItemBarcode.BarcodeTypeITF14;
                                            }
                                            else {
                                                item.m_barcodeType = spinnerBarcodeType.getSelectedItemPosition();
                                            }
                                            item.m_barcodeTextPosition = DSItemBarcode.BarcodeTextPositionBottomCenter;
                                            item.m_mmx = pt.x;
                                            item.m_mmy = pt.y;
                                            item.m_mmBarcodeHeight = 6.0f;
                                            item.renderContent();
                                            item.updateView();
                                            mPageView.addChildItemView(item);
                                            DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                                            mUndoRedoManager.Stage();
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llQrcode:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Opens the new-QR-code dialog prefilled with "Welcome". Empty data shows a
                    // toast and adds nothing.
                    final View view_create_qrcode = getLayoutInflater().inflate(R.layout.layout_create_qrcode, null);
                    EditText editTextQrcodeData = view_create_qrcode.findViewById(R.id.editTextQrcodeData);
                    editTextQrcodeData.setText("Welcome");
                    final PointF pt = suitableNewItemPosition();
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_create_qrcode)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Context context = view_create_qrcode.getContext();
                                            String str = editTextQrcodeData.getText().toString();
                                            if (str.isEmpty())//无效则提示失败
                                            {
                                                Toast.makeText(context, R.string.edittemplate_string_format_invalid, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            List<EPLStringDataField> fields = new ArrayList<>();
                                            fields.add(new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeConstant, str));
                                            String eplstring = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fields);
                                            DSItemQrcode item = new DSItemQrcode(context);
                                            item.m_dpi = mPageView.m_dpi;
                                            item.m_scale = mPageView.m_scale;
                                            item.m_itemData = new EPLStringData(eplstring);
                                            item.m_data = mPageData.translate(item.m_itemData);
                                            // New QR codes start with error-correction level 0,
                                            // unit width 4 and version 0. Their width and height
                                            // are left for renderContent to set.
                                            item.m_ecc = 0;
                                            item.m_unitWidth = 4;
                                            item.m_version = 0;
                                            item.m_mmx = pt.x;
                                            item.m_mmy = pt.y;
                                            item.renderContent();
                                            item.updateView();
                                            mPageView.addChildItemView(item);
                                            DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                                            mUndoRedoManager.Stage();
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llRect:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Opens the new-rectangle dialog, prefilled with the suggested position, a 10
                    // by 5 size and the first color.
                    final View view_edit_rect = getLayoutInflater().inflate(R.layout.layout_edit_rect, null);
                    EditText editTextRectLeft = view_edit_rect.findViewById(R.id.editTextRectLeft);
                    EditText editTextRectTop = view_edit_rect.findViewById(R.id.editTextRectTop);
                    EditText editTextRectWidth = view_edit_rect.findViewById(R.id.editTextRectWidth);
                    EditText editTextRectHeight = view_edit_rect.findViewById(R.id.editTextRectHeight);
                    Spinner spinnerRectColor = view_edit_rect.findViewById(R.id.spinnerRectColor);
                    final PointF pt = suitableNewItemPosition();
                    // Formatting with a fixed locale keeps a dot as the decimal separator, which
                    // Double.parseDouble in the OK listener expects whatever the device language.
                    editTextRectLeft.setText(String.format(Locale.CHINA, "%.2f", pt.x));
                    editTextRectTop.setText(String.format(Locale.CHINA, "%.2f", pt.y));
                    editTextRectWidth.setText("10");
                    editTextRectHeight.setText("5");
                    spinnerRectColor.setSelection(0);
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_edit_rect)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Context context = view_edit_rect.getContext();
                                            DSItemRect item = new DSItemRect(context);
                                            item.m_dpi = mPageView.m_dpi;
                                            item.m_scale = mPageView.m_scale;
                                            // Color index 0 gives black and any other index gives
                                            // white.
                                            if (spinnerRectColor.getSelectedItemPosition() == 0)
                                            {
                                                item.m_rectColor = Color.BLACK;
                                            } else
                                            {
                                                item.m_rectColor = Color.WHITE;
                                            }
                                            // All four numbers are parsed in one try block. If,
                                            // say, the top value fails to parse, top, width and
                                            // height keep the item's defaults, but the rectangle
                                            // is still added and staged.
                                            try
                                            {
                                                item.m_mmx = Double.parseDouble(editTextRectLeft.getText().toString());
                                                item.m_mmy = Double.parseDouble(editTextRectTop.getText().toString());
                                                item.m_mmw = Double.parseDouble(editTextRectWidth.getText().toString());
                                                item.m_mmh = Double.parseDouble(editTextRectHeight.getText().toString());
                                            } catch (Throwable throwable)
                                            {
                                                throwable.printStackTrace();
                                            }
                                            item.renderContent();
                                            item.updateView();
                                            mPageView.addChildItemView(item);
                                            DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                                            mUndoRedoManager.Stage();
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llLine:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Opens the new-line dialog, prefilled with the suggested start point, length
                    // 20, thickness 0.25 and the first color.
                    final View view_edit_line = getLayoutInflater().inflate(R.layout.layout_edit_line_v1, null);
                    EditText editTextLineStartX = view_edit_line.findViewById(R.id.editTextLineStartX);
                    EditText editTextLineStartY = view_edit_line.findViewById(R.id.editTextLineStartY);
                    EditText editTextLineLength = view_edit_line.findViewById(R.id.editTextLineLength);
                    EditText editTextLineThickness = view_edit_line.findViewById(R.id.editTextLineThickness);
                    Spinner spinnerLineColor = view_edit_line.findViewById(R.id.spinnerLineColor);
                    final PointF pt = suitableNewItemPosition();
                    editTextLineStartX.setText(String.format(Locale.CHINA, "%.2f", pt.x));
                    editTextLineStartY.setText(String.format(Locale.CHINA, "%.2f", pt.y));
                    editTextLineLength.setText("20");
                    editTextLineThickness.setText("0.25");
                    spinnerLineColor.setSelection(0);
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_edit_line)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Context context = view_edit_line.getContext();
                                            DSItemLineV1 item = new DSItemLineV1(context);
                                            item.m_dpi = mPageView.m_dpi;
                                            item.m_scale = mPageView.m_scale;
                                            if (spinnerLineColor.getSelectedItemPosition() == 0)
                                            {
                                                item.m_lineColor = Color.BLACK;
                                            } else
                                            {
                                                item.m_lineColor = Color.WHITE;
                                            }
                                            try
                                            {
                                                double startx = Double.parseDouble(editTextLineStartX.getText().toString());
                                                double starty = Double.parseDouble(editTextLineStartY.getText().toString());
                                                double length = Double.parseDouble(editTextLineLength.getText().toString());
                                                double thickness = Double.parseDouble(editTextLineThickness.getText().toString());
                                                // The helper sets the line's geometry from its start
                                                // point, length, thickness and angle. Every new line
                                                // gets angle 0, and the angle buttons change it
                                                // afterwards. A parse failure skips the whole call,
                                                // leaving the line with default geometry.
                                                DSUtils.setLine_StartPos_Length_Thickness_Degree(item, startx, starty, length, thickness, 0);
                                            } catch (Throwable throwable)
                                            {
                                                throwable.printStackTrace();
                                            }
                                            item.renderContent();
                                            item.updateView();
                                            mPageView.addChildItemView(item);
                                            DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                                            mUndoRedoManager.Stage();
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llBox:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Opens the new-box dialog, prefilled with the suggested position, a 10 by 5
                    // size and 0.25 border thickness.
                    final View view_edit_box = getLayoutInflater().inflate(R.layout.layout_edit_box, null);
                    EditText editTextBoxLeft = view_edit_box.findViewById(R.id.editTextBoxLeft);
                    EditText editTextBoxTop = view_edit_box.findViewById(R.id.editTextBoxTop);
                    EditText editTextBoxWidth = view_edit_box.findViewById(R.id.editTextBoxWidth);
                    EditText editTextBoxHeight = view_edit_box.findViewById(R.id.editTextBoxHeight);
                    EditText editTextBoxBorderThickness = view_edit_box.findViewById(R.id.editTextBoxBorderThickness);
                    final PointF pt = suitableNewItemPosition();
                    editTextBoxLeft.setText(String.format(Locale.CHINA, "%.2f", pt.x));
                    editTextBoxTop.setText(String.format(Locale.CHINA, "%.2f", pt.y));
                    editTextBoxWidth.setText("10");
                    editTextBoxHeight.setText("5");
                    editTextBoxBorderThickness.setText("0.25");
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_edit_box)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Context context = view_edit_box.getContext();
                                            DSItemBox item = new DSItemBox(context);
                                            item.m_dpi = mPageView.m_dpi;
                                            item.m_scale = mPageView.m_scale;
                                            // The border color is always black; this dialog offers
                                            // no color choice.
                                            item.m_boxBorderColor = Color.BLACK;
                                            try
                                            {
                                                item.m_mmx = Double.parseDouble(editTextBoxLeft.getText().toString());
                                                item.m_mmy = Double.parseDouble(editTextBoxTop.getText().toString());
                                                item.m_mmw = Double.parseDouble(editTextBoxWidth.getText().toString());
                                                item.m_mmh = Double.parseDouble(editTextBoxHeight.getText().toString());
                                                item.m_mmBoxBorderWidth = Double.parseDouble(editTextBoxBorderThickness.getText().toString());
                                            } catch (Throwable throwable)
                                            {
                                                throwable.printStackTrace();
                                            }
                                            item.renderContent();
                                            item.updateView();
                                            mPageView.addChildItemView(item);
                                            DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                                            mUndoRedoManager.Stage();
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llImage:
            {
                // The picked image comes back in onActivityResult under RequestCode_SelectImage,
                // where it is scaled, sized and added as a bitmap item.
                ImageUtils.selectImage(this, RequestCode_SelectImage);
                break;
            }
            case R.id.llLogo:
            {
                // The chosen logo path comes back in onActivityResult under
                // RequestCode_SelectLogo.
                startActivityForResult(new Intent(this, SelectLogoActivity.class), RequestCode_SelectLogo);
                break;
            }
            case R.id.llPage:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Page setup edits the page view's size and dpi and the page data's print
                    // settings, then relayouts and retranslates every item.
                    final View view_setup_page = getLayoutInflater().inflate(R.layout.layout_setup_page, null);
                    EditText editTextPageWidth = view_setup_page.findViewById(R.id.editTextPageWidth);
                    EditText editTextPageHeight = view_setup_page.findViewById(R.id.editTextPageHeight);
                    Spinner spinnerPageDpi = view_setup_page.findViewById(R.id.spinnerPageDpi);
                    Spinner spinnerPagePrintSpeed = view_setup_page.findViewById(R.id.spinnerPagePrintSpeed);
                    Spinner spinnerPagePrintDensity = view_setup_page.findViewById(R.id.spinnerPagePrintDensity);
                    Spinner spinnerPageUpsideDownPrint = view_setup_page.findViewById(R.id.spinnerPageUpsideDownPrint);
                    Spinner spinnerPageDateFormat = view_setup_page.findViewById(R.id.spinnerPageDateFormat);
                    Spinner spinnerPageTimeFormat = view_setup_page.findViewById(R.id.spinnerPageTimeFormat);
                    EditText editTextPagePrintCopies = view_setup_page.findViewById(R.id.editTextPagePrintCopies);
                    Spinner spinnerPageCutAfterPrint = view_setup_page.findViewById(R.id.spinnerPageCutAfterPrint);
                    // Width and height are shown with no decimals, rounded half up. A 48.5 page
                    // shows "49", and pressing OK saves 49 even if nothing was touched.
                    editTextPageWidth.setText(String.format(Locale.CHINA, "%.0f", mPageView.m_mmw));
                    editTextPageHeight.setText(String.format(Locale.CHINA, "%.0f", mPageView.m_mmh));
                    // Only an exact rounded 203 selects the first dpi entry; any other dpi shows
                    // the second entry, which is saved as 300.
                    if ((int)Math.round(mPageView.m_dpi) == TemplatePath.TemplateResolution_203dpi) {
                        spinnerPageDpi.setSelection(0);
                    }
                    else {
                        spinnerPageDpi.setSelection(1);
                    }
                    // Spinner positions map directly to values: the print speed is the position
                    // itself, and the density is stored one lower than the position, so position 0
                    // means density -1 and position 5 means density 4.
                    spinnerPagePrintSpeed.setSelection(mPageData.m_printSpeed_inchPerSecond);
                    spinnerPagePrintDensity.setSelection(mPageData.m_printDensity + 1);
                    spinnerPageUpsideDownPrint.setSelection(mPageData.m_upsideDownPrint ? 1 : 0);
                    // Date and time formats are found by comparing text with each spinner entry. A
                    // stored format that matches no entry leaves the spinner on its default and is
                    // replaced by that entry on OK.
                    for(int i=0;i<spinnerPageDateFormat.getCount();i++)
                    {
                        if(mPageData.m_dateVariableValueFormat.equals(spinnerPageDateFormat.getItemAtPosition(i)))
                        {
                            spinnerPageDateFormat.setSelection(i);
                            break;
                        }
                    }
                    for(int i=0;i<spinnerPageTimeFormat.getCount();i++)
                    {
                        if(mPageData.m_timeVariableValueFormat.equals(spinnerPageTimeFormat.getItemAtPosition(i)))
                        {
                            spinnerPageTimeFormat.setSelection(i);
                            break;
                        }
                    }
                    // Formatted with a fixed locale so the copies field shows plain digits that
                    // Integer.parseInt can read back.
                    editTextPagePrintCopies.setText(String.format(Locale.CHINA, "%d",mPageData.m_printCopies));
                    spinnerPageCutAfterPrint.setSelection(mPageData.m_cutPaper ? 1 : 0);
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Context context = view_setup_page.getContext();
                            if(spinnerPageDpi.getSelectedItemPosition() == 0)
                            {
                                mPageView.m_dpi = TemplatePath.TemplateResolution_203dpi;
                            }
                            else
                            {
                                mPageView.m_dpi = TemplatePath.TemplateResolution_300dpi;
                            }
                            mPageData.m_printSpeed_inchPerSecond = spinnerPagePrintSpeed.getSelectedItemPosition();
                            mPageData.m_printDensity = spinnerPagePrintDensity.getSelectedItemPosition() - 1;
                            mPageData.m_upsideDownPrint = spinnerPageUpsideDownPrint.getSelectedItemPosition() == 1;
                            mPageData.m_cutPaper = spinnerPageCutAfterPrint.getSelectedItemPosition() == 1;
                            mPageData.m_dateVariableValueFormat = spinnerPageDateFormat.getSelectedItem().toString();
                            mPageData.m_timeVariableValueFormat = spinnerPageTimeFormat.getSelectedItem().toString();
                            // Width, height and copies are parsed in one try block. If the width
                            // fails to parse, height and copies keep their old values, but the
                            // spinner settings above have already been applied.
                            try
                            {
                                mPageView.m_mmw = Double.parseDouble(editTextPageWidth.getText().toString());
                                mPageView.m_mmh = Double.parseDouble(editTextPageHeight.getText().toString());
                                mPageData.m_printCopies = Integer.parseInt(editTextPagePrintCopies.getText().toString());
                            } catch (Throwable throwable)
                            {
                                throwable.printStackTrace();
                            }
                            // The layout is reset to defaults for the new size, then the page and
                            // its children are updated. All item data is retranslated because the
                            // date and time formats may have changed. The zoom is refitted and the
                            // result staged.
                            mPageLayout.initDefaults(mPageView.m_mmw, mPageView.m_mmh);
                            mPageView.updateLayout();
                            mPageView.updateChilds();
                            EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
                            llZoomFit.performClick();
                            mUndoRedoManager.Stage();
                        }
                    };
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_setup_page)
                            .setPositiveButton(R.string.dialog_ok, positiveListener)
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
                break;
            }
            case R.id.llProperties:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Only a single selection gets a property dialog. With zero or several items
                    // selected this press does nothing.
                    final List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() == 1) //只支持编辑单个Item
                    {
                        DSItemView itemView = selections.get(0);
                        // Dispatches on the item's type code; each case also confirms the class
                        // with isInstance before casting, so a type code that does not match its
                        // class does nothing.
                        switch (itemView.getItemType())
                        {
                            case DSItemType.DSItemTypeLineV1:
                            {
                                if (DSItemLineV1.class.isInstance(itemView))
                                {
                                    final DSItemLineV1 item = (DSItemLineV1) itemView;
                                    final View view_edit_line = getLayoutInflater().inflate(R.layout.layout_edit_line_v1, null);
                                    EditText editTextLineStartX = view_edit_line.findViewById(R.id.editTextLineStartX);
                                    EditText editTextLineStartY = view_edit_line.findViewById(R.id.editTextLineStartY);
                                    EditText editTextLineLength = view_edit_line.findViewById(R.id.editTextLineLength);
                                    EditText editTextLineThickness = view_edit_line.findViewById(R.id.editTextLineThickness);
                                    Spinner spinnerLineColor = view_edit_line.findViewById(R.id.spinnerLineColor);
                                    // The dialog shows the line's start point, read back from its
                                    // current geometry, rather than its bounding box. The end
                                    // point is read into a throwaway object.
                                    DSUtils.DSMathUtils.QPointF start_pos = new DSUtils.DSMathUtils.QPointF();
                                    DSUtils.getLine_StartPos_EndPos(item, start_pos, new DSUtils.DSMathUtils.QPointF());
                                    editTextLineStartX.setText(String.format(Locale.CHINA, "%.2f", start_pos.x));
                                    editTextLineStartY.setText(String.format(Locale.CHINA, "%.2f", start_pos.y));
                                    editTextLineLength.setText(String.format(Locale.CHINA, "%.2f", item.m_mmLineLength));
                                    editTextLineThickness.setText(String.format(Locale.CHINA, "%.2f", item.m_mmLineThickness));
                                    // Only exact black selects index 0; any other color shows as
                                    // the second entry and is saved as white.
                                    if (item.m_lineColor == Color.BLACK)
                                    {
                                        spinnerLineColor.setSelection(0);
                                    } else
                                    {
                                        spinnerLineColor.setSelection(1);
                                    }
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_line)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_line.getContext();
                                                            if (spinnerLineColor.getSelectedItemPosition() == 0)
                                                            {
                                                                item.m_lineColor = Color.BLACK;
                                                            } else
                                                            {
                                                                item.m_lineColor = Color.WHITE;
                                                            }
                                                            try
                                                            {
                                                                double startx = Double.parseDouble(editTextLineStartX.getText().toString());
                                                                double starty = Double.parseDouble(editTextLineStartY.getText().toString());
                                                                double length = Double.parseDouble(editTextLineLength.getText().toString());
                                                                double thickness = Double.parseDouble(editTextLineThickness.getText().toString());

                                                                // Keeps the line's current angle, so editing start,
                                                                // length or thickness does not straighten a rotated
                                                                // line.
                                                                DSUtils.setLine_StartPos_Length_Thickness_Degree(item, startx, starty, length, thickness, item.m_rotation);
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeRect:
                            {
                                if (DSItemRect.class.isInstance(itemView))
                                {
                                    final DSItemRect item = (DSItemRect) itemView;
                                    final View view_edit_rect = getLayoutInflater().inflate(R.layout.layout_edit_rect, null);
                                    EditText editTextRectLeft = view_edit_rect.findViewById(R.id.editTextRectLeft);
                                    EditText editTextRectTop = view_edit_rect.findViewById(R.id.editTextRectTop);
                                    EditText editTextRectWidth = view_edit_rect.findViewById(R.id.editTextRectWidth);
                                    EditText editTextRectHeight = view_edit_rect.findViewById(R.id.editTextRectHeight);
                                    Spinner spinnerRectColor = view_edit_rect.findViewById(R.id.spinnerRectColor);
                                    // The rectangle's position and size are shown with two
                                    // decimals and parsed back on OK. An unparseable field leaves
                                    // that value and every later value in the same try block
                                    // unchanged.
                                    editTextRectLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextRectTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    editTextRectWidth.setText(String.format(Locale.CHINA, "%.2f", item.m_mmw));
                                    editTextRectHeight.setText(String.format(Locale.CHINA, "%.2f", item.m_mmh));
                                    if (item.m_rectColor == Color.BLACK)
                                    {
                                        spinnerRectColor.setSelection(0);
                                    } else
                                    {
                                        spinnerRectColor.setSelection(1);
                                    }
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_rect)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_rect.getContext();
                                                            if (spinnerRectColor.getSelectedItemPosition() == 0)
                                                            {
                                                                item.m_rectColor = Color.BLACK;
                                                            } else
                                                            {
                                                                item.m_rectColor = Color.WHITE;
                                                            }
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextRectLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextRectTop.getText().toString());
                                                                item.m_mmw = Double.parseDouble(editTextRectWidth.getText().toString());
                                                                item.m_mmh = Double.parseDouble(editTextRectHeight.getText().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeBox:
                            {
                                if (DSItemBox.class.isInstance(itemView))
                                {
                                    final DSItemBox item = (DSItemBox) itemView;
                                    final View view_edit_box = getLayoutInflater().inflate(R.layout.layout_edit_box, null);
                                    EditText editTextBoxLeft = view_edit_box.findViewById(R.id.editTextBoxLeft);
                                    EditText editTextBoxTop = view_edit_box.findViewById(R.id.editTextBoxTop);
                                    EditText editTextBoxWidth = view_edit_box.findViewById(R.id.editTextBoxWidth);
                                    EditText editTextBoxHeight = view_edit_box.findViewById(R.id.editTextBoxHeight);
                                    EditText editTextBoxBorderThickness = view_edit_box.findViewById(R.id.editTextBoxBorderThickness);
                                    editTextBoxLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextBoxTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    editTextBoxWidth.setText(String.format(Locale.CHINA, "%.2f", item.m_mmw));
                                    editTextBoxHeight.setText(String.format(Locale.CHINA, "%.2f", item.m_mmh));
                                    editTextBoxBorderThickness.setText(String.format(Locale.CHINA, "%.2f", item.m_mmBoxBorderWidth));
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_box)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_box.getContext();
                                                            // The border is forced to black each time the dialog
                                                            // is confirmed.
                                                            item.m_boxBorderColor = Color.BLACK;
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextBoxLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextBoxTop.getText().toString());
                                                                item.m_mmw = Double.parseDouble(editTextBoxWidth.getText().toString());
                                                                item.m_mmh = Double.parseDouble(editTextBoxHeight.getText().toString());
                                                                item.m_mmBoxBorderWidth = Double.parseDouble(editTextBoxBorderThickness.getText().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeBitmap:
                            {
                                if (DSItemBitmap.class.isInstance(itemView))
                                {
                                    final DSItemBitmap item = (DSItemBitmap) itemView;
                                    final View view_edit_bitmap = getLayoutInflater().inflate(R.layout.layout_edit_bitmap, null);
                                    EditText editTextBitmapLeft = view_edit_bitmap.findViewById(R.id.editTextBitmapLeft);
                                    EditText editTextBitmapTop = view_edit_bitmap.findViewById(R.id.editTextBitmapTop);
                                    EditText editTextBitmapWidth = view_edit_bitmap.findViewById(R.id.editTextBitmapWidth);
                                    EditText editTextBitmapHeight = view_edit_bitmap.findViewById(R.id.editTextBitmapHeight);
                                    // Only position and size are editable for bitmaps. The bitmap
                                    // itself is kept, and renderContent redraws it at the new
                                    // size.
                                    editTextBitmapLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextBitmapTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    editTextBitmapWidth.setText(String.format(Locale.CHINA, "%.2f", item.m_mmw));
                                    editTextBitmapHeight.setText(String.format(Locale.CHINA, "%.2f", item.m_mmh));
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_bitmap)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_bitmap.getContext();
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextBitmapLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextBitmapTop.getText().toString());
                                                                item.m_mmw = Double.parseDouble(editTextBitmapWidth.getText().toString());
                                                                item.m_mmh = Double.parseDouble(editTextBitmapHeight.getText().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeBarcode:
                            {
                                if (DSItemBarcode.class.isInstance(itemView))
                                {
                                    final DSItemBarcode item = (DSItemBarcode) itemView;
                                    final View view_edit_barcode = getLayoutInflater().inflate(R.layout.layout_edit_barcode, null);
                                    EditText editTextBarcodeLeft = view_edit_barcode.findViewById(R.id.editTextBarcodeLeft);
                                    EditText editTextBarcodeTop = view_edit_barcode.findViewById(R.id.editTextBarcodeTop);
                                    EditText editTextBarcodeHeight = view_edit_barcode.findViewById(R.id.editTextBarcodeHeight);
                                    Spinner spinnerBarcodeUnitWidth = view_edit_barcode.findViewById(R.id.spinnerBarcodeUnitWidth);
                                    Spinner spinnerBarcodeReadableTextPosition = view_edit_barcode.findViewById(R.id.spinnerBarcodeReadableTextPosition);
                                    Spinner spinnerBarcodeRotation = view_edit_barcode.findViewById(R.id.spinnerBarcodeRotation);
                                    editTextBarcodeLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextBarcodeTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    editTextBarcodeHeight.setText(String.format(Locale.CHINA, "%.2f", item.m_mmBarcodeHeight));
                                    // Unit width is shown at index width minus 1, e.g. width 2 at
                                    // index 1, and saved as position plus 1.
                                    spinnerBarcodeUnitWidth.setSelection(item.m_barcodeUnitWidth - 1);
                                    spinnerBarcodeReadableTextPosition.setSelection(item.m_barcodeTextPosition);
                                    // Rotation is shown as a quarter-turn index: 270 gives
                                    // round(270 / 90.0) = 3. It is saved back as position × 90.
                                    spinnerBarcodeRotation.setSelection((int)Math.round(item.m_rotation / 90.0));
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_barcode)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_barcode.getContext();
                                                            item.m_barcodeUnitWidth = spinnerBarcodeUnitWidth.getSelectedItemPosition() + 1;
                                                            item.m_rotation = spinnerBarcodeRotation.getSelectedItemPosition() * 90;
                                                            item.m_barcodeTextPosition = spinnerBarcodeReadableTextPosition.getSelectedItemPosition();
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextBarcodeLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextBarcodeTop.getText().toString());
                                                                item.m_mmBarcodeHeight = Double.parseDouble(editTextBarcodeHeight.getText().toString());
                                                                // m_mmw is cleared inside the try after the parses,
                                                                // so a parse failure skips the clear and keeps the
                                                                // old width.
                                                                item.m_mmw = 0.0;
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            // Called directly after the edit so the bars, inline
                                                            // text box and line or font controls reflect the
                                                            // changed item.
                                                            selectionChanged(mPageView);
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeBarcodeV1:
                            {
                                if (DSItemBarcodeV1.class.isInstance(itemView))
                                {
                                    final DSItemBarcodeV1 item = (DSItemBarcodeV1) itemView;
                                    final View view_edit_barcode = getLayoutInflater().inflate(R.layout.layout_edit_barcode_v1, null);
                                    EditText editTextBarcodeLeft = view_edit_barcode.findViewById(R.id.editTextBarcodeLeft);
                                    EditText editTextBarcodeTop = view_edit_barcode.findViewById(R.id.editTextBarcodeTop);
                                    EditText editTextBarcodeHeight = view_edit_barcode.findViewById(R.id.editTextBarcodeHeight);
                                    Spinner spinnerBarcodeUnitWidth = view_edit_barcode.findViewById(R.id.spinnerBarcodeUnitWidth);
                                    Spinner spinnerBarcodeReadableTextPosition = view_edit_barcode.findViewById(R.id.spinnerBarcodeReadableTextPosition);
                                    Spinner spinnerBarcodeHorizontalAlignment = view_edit_barcode.findViewById(R.id.spinnerBarcodeHorizontalAlignment);
                                    Spinner spinnerBarcodeVerticalAlignment = view_edit_barcode.findViewById(R.id.spinnerBarcodeVerticalAlignment);
                                    Spinner spinnerBarcodeRotation = view_edit_barcode.findViewById(R.id.spinnerBarcodeRotation);
                                    editTextBarcodeLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextBarcodeTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    editTextBarcodeHeight.setText(String.format(Locale.CHINA, "%.2f", item.m_mmBarcodeHeight));
                                    spinnerBarcodeUnitWidth.setSelection(item.m_barcodeUnitWidth - 1);
                                    spinnerBarcodeReadableTextPosition.setSelection(item.m_barcodeTextPosition);
                                    //水平对齐：1左 2中 4右
                                    switch(item.m_barcodeAlignment & DSAlignment.AlignHorizontal_Mask)
                                    {
                                        case DSAlignment.AlignLeft:
                                            spinnerBarcodeHorizontalAlignment.setSelection(0);
                                            break;
                                        case DSAlignment.AlignHCenter:
                                            spinnerBarcodeHorizontalAlignment.setSelection(1);
                                            break;
                                        case DSAlignment.AlignRight:
                                            spinnerBarcodeHorizontalAlignment.setSelection(2);
                                            break;
                                    }
                                    //垂直对齐：0x10上 0x20中 0x40下
                                    switch(item.m_barcodeAlignment & DSAlignment.AlignVertical_Mask)
                                    {
                                        case DSAlignment.AlignTop:
                                            spinnerBarcodeVerticalAlignment.setSelection(0);
                                            break;
                                        case DSAlignment.AlignVCenter:
                                            spinnerBarcodeVerticalAlignment.setSelection(1);
                                            break;
                                        case DSAlignment.AlignBottom:
                                            spinnerBarcodeVerticalAlignment.setSelection(2);
                                            break;
                                    }
                                    spinnerBarcodeRotation.setSelection((int)Math.round(item.m_rotation / 90.0));
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_barcode)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_barcode.getContext();
                                                            item.m_barcodeUnitWidth = spinnerBarcodeUnitWidth.getSelectedItemPosition() + 1;
                                                            item.m_rotation = spinnerBarcodeRotation.getSelectedItemPosition() * 90;
                                                            item.m_barcodeTextPosition = spinnerBarcodeReadableTextPosition.getSelectedItemPosition();
                                                            // Alignment is rebuilt from zero, so exactly one
                                                            // horizontal bit and one vertical bit end up set.
                                                            // Left and bottom, for example, gives 1 | 0x40 =
                                                            // 0x41.
                                                            item.m_barcodeAlignment = 0;
                                                            switch(spinnerBarcodeHorizontalAlignment.getSelectedItemPosition())
                                                            {
                                                                case 0:
                                                                    item.m_barcodeAlignment |= DSAlignment.AlignLeft;
                                                                    break;
                                                                case 1:
                                                                    item.m_barcodeAlignment |= DSAlignment.AlignHCenter;
                                                                    break;
                                                                case 2:
                                                                    item.m_barcodeAlignment |= DSAlignment.AlignRight;
                                                                    break;
                                                            }
                                                            switch(spinnerBarcodeVerticalAlignment.getSelectedItemPosition())
                                                            {
                                                                case 0:
                                                                    item.m_barcodeAlignment |= DSAlignment.AlignTop;
                                                                    break;
                                                                case 1:
                                                                    item.m_barcodeAlignment |= DSAlignment.AlignVCenter;
                                                                    break;
                                                                case 2:
                                                                    item.m_barcodeAlignment |= DSAlignment.AlignBottom;
                                                                    break;
                                                            }
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextBarcodeLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextBarcodeTop.getText().toString());
                                                                item.m_mmBarcodeHeight = Double.parseDouble(editTextBarcodeHeight.getText().toString());
                                                                item.m_mmw = 0.0;
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            selectionChanged(mPageView);
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeQrcode:
                            {
                                if (DSItemQrcode.class.isInstance(itemView))
                                {
                                    final DSItemQrcode item = (DSItemQrcode) itemView;
                                    final View view_edit_qrcode = getLayoutInflater().inflate(R.layout.layout_edit_qrcode, null);
                                    EditText editTextQrcodeLeft = view_edit_qrcode.findViewById(R.id.editTextQrcodeLeft);
                                    EditText editTextQrcodeTop = view_edit_qrcode.findViewById(R.id.editTextQrcodeTop);
                                    final Spinner spinnerQrcodeUnitWidth = view_edit_qrcode.findViewById(R.id.spinnerQrcodeUnitWidth);
                                    final Spinner spinnerQrcodeErrorCorrection = view_edit_qrcode.findViewById(R.id.spinnerQrcodeErrorCorrection);
                                    editTextQrcodeLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextQrcodeTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    spinnerQrcodeUnitWidth.setSelection(item.m_unitWidth - 1);
                                    // The error-correction index equals the stored level, and unit
                                    // width is shown at width minus 1.
                                    spinnerQrcodeErrorCorrection.setSelection(item.m_ecc);
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_qrcode)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_qrcode.getContext();
                                                            item.m_ecc = spinnerQrcodeErrorCorrection.getSelectedItemPosition();
                                                            item.m_unitWidth = spinnerQrcodeUnitWidth.getSelectedItemPosition() + 1;
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextQrcodeLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextQrcodeTop.getText().toString());
                                                                // Width and height are zeroed after the positions
                                                                // parse; a parse failure skips the zeroing.
                                                                item.m_mmw = 0.0;
                                                                item.m_mmh = 0.0;
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            selectionChanged(mPageView);
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeQrcodeV1:
                            {
                                if (DSItemQrcodeV1.class.isInstance(itemView))
                                {
                                    final DSItemQrcodeV1 item = (DSItemQrcodeV1) itemView;
                                    final View view_edit_qrcode = getLayoutInflater().inflate(R.layout.layout_edit_qrcode_v1, null);
                                    EditText editTextQrcodeLeft = view_edit_qrcode.findViewById(R.id.editTextQrcodeLeft);
                                    EditText editTextQrcodeTop = view_edit_qrcode.findViewById(R.id.editTextQrcodeTop);
                                    Spinner spinnerQrcodeUnitWidth = view_edit_qrcode.findViewById(R.id.spinnerQrcodeUnitWidth);
                                    Spinner spinnerQrcodeErrorCorrection = view_edit_qrcode.findViewById(R.id.spinnerQrcodeErrorCorrection);
                                    Spinner spinnerQrcodeHorizontalAlignment = view_edit_qrcode.findViewById(R.id.spinnerQrcodeHorizontalAlignment);
                                    Spinner spinnerQrcodeVerticalAlignment = view_edit_qrcode.findViewById(R.id.spinnerQrcodeVerticalAlignment);
                                    editTextQrcodeLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextQrcodeTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    spinnerQrcodeUnitWidth.setSelection(item.m_unitWidth - 1);
                                    spinnerQrcodeErrorCorrection.setSelection(item.m_ecc);
                                    // Decodes the QR code's alignment bits the same way as the
                                    // barcode dialog, and the OK listener rebuilds them from zero
                                    // the same way.
                                    switch(item.m_qrcodeAlignment & DSAlignment.AlignHorizontal_Mask)
                                    {
                                        case DSAlignment.AlignLeft:
                                            spinnerQrcodeHorizontalAlignment.setSelection(0);
                                            break;
                                        case DSAlignment.AlignHCenter:
                                            spinnerQrcodeHorizontalAlignment.setSelection(1);
                                            break;
                                        case DSAlignment.AlignRight:
                                            spinnerQrcodeHorizontalAlignment.setSelection(2);
                                            break;
                                    }
                                    switch(item.m_qrcodeAlignment & DSAlignment.AlignVertical_Mask)
                                    {
                                        case DSAlignment.AlignTop:
                                            spinnerQrcodeVerticalAlignment.setSelection(0);
                                            break;
                                        case DSAlignment.AlignVCenter:
                                            spinnerQrcodeVerticalAlignment.setSelection(1);
                                            break;
                                        case DSAlignment.AlignBottom:
                                            spinnerQrcodeVerticalAlignment.setSelection(2);
                                            break;
                                    }
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_qrcode)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_qrcode.getContext();
                                                            item.m_ecc = spinnerQrcodeErrorCorrection.getSelectedItemPosition();
                                                            item.m_unitWidth = spinnerQrcodeUnitWidth.getSelectedItemPosition() + 1;
                                                            item.m_qrcodeAlignment = 0;
                                                            switch(spinnerQrcodeHorizontalAlignment.getSelectedItemPosition())
                                                            {
                                                                case 0:
                                                                    item.m_qrcodeAlignment |= DSAlignment.AlignLeft;
                                                                    break;
                                                                case 1:
                                                                    item.m_qrcodeAlignment |= DSAlignment.AlignHCenter;
                                                                    break;
                                                                case 2:
                                                                    item.m_qrcodeAlignment |= DSAlignment.AlignRight;
                                                                    break;
                                                            }
                                                            switch(spinnerQrcodeVerticalAlignment.getSelectedItemPosition())
                                                            {
                                                                case 0:
                                                                    item.m_qrcodeAlignment |= DSAlignment.AlignTop;
                                                                    break;
                                                                case 1:
                                                                    item.m_qrcodeAlignment |= DSAlignment.AlignVCenter;
                                                                    break;
                                                                case 2:
                                                                    item.m_qrcodeAlignment |= DSAlignment.AlignBottom;
                                                                    break;
                                                            }
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextQrcodeLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextQrcodeTop.getText().toString());
                                                                item.m_mmw = 0.0;
                                                                item.m_mmh = 0.0;
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            selectionChanged(mPageView);
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeText:
                            {
                                if (DSItemText.class.isInstance(itemView))
                                {
                                    final DSItemText item = (DSItemText) itemView;
                                    final View view_edit_text = getLayoutInflater().inflate(R.layout.layout_edit_text, null);
                                    //编辑属性
                                    EditText editTextTextLeft = view_edit_text.findViewById(R.id.editTextTextLeft);
                                    EditText editTextTextTop = view_edit_text.findViewById(R.id.editTextTextTop);
                                    Spinner spinnerTextFontName = view_edit_text.findViewById(R.id.spinnerTextFontName);
                                    Spinner spinnerTextFontSize = view_edit_text.findViewById(R.id.spinnerTextFontSize);
                                    Spinner spinnerTextWidthScale = view_edit_text.findViewById(R.id.spinnerTextWidthScale);
                                    Spinner spinnerTextHeightScale = view_edit_text.findViewById(R.id.spinnerTextHeightScale);
                                    CheckBox checkBoxTextBold = view_edit_text.findViewById(R.id.checkBoxTextBold);
                                    CheckBox checkBoxTextInverse = view_edit_text.findViewById(R.id.checkBoxTextInverse);
                                    Spinner spinnerTextRotation = view_edit_text.findViewById(R.id.spinnerTextRotation);
                                    editTextTextLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextTextTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    // Any non-zero font type shows the second font entry. On OK it
                                    // is saved as 1, so other non-zero values collapse to 1.
                                    if (item.m_fontType != DSTypeFace.DSTypeFacePrinterFont)
                                    {
                                        spinnerTextFontName.setSelection(1);
                                    } else
                                    {
                                        spinnerTextFontName.setSelection(0);
                                    }
                                    // The size is matched by its decimal text against each spinner
                                    // entry. An unlisted size leaves the spinner on its default,
                                    // and that default is saved on OK.
                                    for (int i = 0; i < spinnerTextFontSize.getCount(); i++)
                                    {
                                        if (String.format(Locale.CHINA, "%d", item.m_fontSize).equals(spinnerTextFontSize.getItemAtPosition(i)))
                                        {
                                            spinnerTextFontSize.setSelection(i);
                                            break;
                                        }
                                    }
                                    // Width and height scale are shown at value minus 1 and saved
                                    // as position plus 1, e.g. scale 3 at index 2.
                                    spinnerTextWidthScale.setSelection(item.m_widthScale - 1);
                                    spinnerTextHeightScale.setSelection(item.m_heightScale - 1);
                                    checkBoxTextBold.setChecked(item.m_bold);
                                    checkBoxTextInverse.setChecked(item.m_inverse);
                                    spinnerTextRotation.setSelection((int)Math.round(item.m_rotation / 90.0));
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_text)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_text.getContext();
                                                            if (spinnerTextFontName.getSelectedItemPosition() != 0)
                                                            {
                                                                item.m_fontType = DSTypeFace.DSTypeFaceSystemFont;
                                                            } else
                                                            {
                                                                item.m_fontType = DSTypeFace.DSTypeFacePrinterFont;
                                                            }
                                                            item.m_fontName = "";
                                                            try
                                                            {
                                                                item.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.m_widthScale = spinnerTextWidthScale.getSelectedItemPosition() + 1;
                                                            item.m_heightScale = spinnerTextHeightScale.getSelectedItemPosition() + 1;
                                                            item.m_bold = checkBoxTextBold.isChecked();
                                                            item.m_inverse = checkBoxTextInverse.isChecked();
                                                            // Text rotation is stored as position × 90, so only
                                                            // quarter turns can be chosen here even though the
                                                            // angle buttons can set 45 or 135.
                                                            item.m_rotation = spinnerTextRotation.getSelectedItemPosition() * 90;
                                                            try
                                                            {
                                                                item.m_mmx = Double.parseDouble(editTextTextLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextTextTop.getText().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            selectionChanged(mPageView);
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            case DSItemType.DSItemTypeTextV1:
                            {
                                if (DSItemTextV1.class.isInstance(itemView))
                                {
                                    final DSItemTextV1 item = (DSItemTextV1) itemView;
                                    final View view_edit_text = getLayoutInflater().inflate(R.layout.layout_edit_text_v1, null);
                                    //编辑属性
                                    EditText editTextTextLeft = view_edit_text.findViewById(R.id.editTextTextLeft);
                                    EditText editTextTextTop = view_edit_text.findViewById(R.id.editTextTextTop);
                                    EditText editTextTextWidth = view_edit_text.findViewById(R.id.editTextTextWidth);
                                    EditText editTextTextHeight = view_edit_text.findViewById(R.id.editTextTextHeight);
                                    Spinner spinnerTextFontSize = view_edit_text.findViewById(R.id.spinnerTextFontSize);
                                    EditText editTextTextLineSpacing = view_edit_text.findViewById(R.id.editTextTextLineSpacing);
                                    Spinner spinnerTextWidthScale = view_edit_text.findViewById(R.id.spinnerTextWidthScale);
                                    Spinner spinnerTextHeightScale = view_edit_text.findViewById(R.id.spinnerTextHeightScale);
                                    Spinner spinnerTextHorizontalAlignment = view_edit_text.findViewById(R.id.spinnerTextHorizontalAlignment);
                                    Spinner spinnerTextVerticalAlignment = view_edit_text.findViewById(R.id.spinnerTextVerticalAlignment);
                                    CheckBox checkBoxTextBold = view_edit_text.findViewById(R.id.checkBoxTextBold);
                                    CheckBox checkBoxTextInverse = view_edit_text.findViewById(R.id.checkBoxTextInverse);
                                    CheckBox checkBoxTextUnderline = view_edit_text.findViewById(R.id.checkBoxTextUnderline);
                                    Spinner spinnerTextAlpha = view_edit_text.findViewById(R.id.spinnerTextAlpha);
                                    Spinner spinnerTextRotation = view_edit_text.findViewById(R.id.spinnerTextRotation);
                                    editTextTextLeft.setText(String.format(Locale.CHINA, "%.2f", item.m_mmx));
                                    editTextTextTop.setText(String.format(Locale.CHINA, "%.2f", item.m_mmy));
                                    editTextTextWidth.setText(String.format(Locale.CHINA, "%.2f", item.m_mmw));
                                    editTextTextHeight.setText(String.format(Locale.CHINA, "%.2f", item.m_mmh));
                                    for (int i = 0; i < spinnerTextFontSize.getCount(); i++)
                                    {
                                        if (String.format(Locale.CHINA, "%d", item.m_fontSize).equals(spinnerTextFontSize.getItemAtPosition(i)))
                                        {
                                            spinnerTextFontSize.setSelection(i);
                                            break;
                                        }
                                    }
                                    // Line spacing is edited as free integer text. Its parse has
                                    // its own try block, so a bad value does not stop the font
                                    // size from being saved.
                                    editTextTextLineSpacing.setText(String.format(Locale.CHINA, "%d", item.m_lineSpacing));
                                    spinnerTextWidthScale.setSelection(item.m_widthScale - 1);
                                    spinnerTextHeightScale.setSelection(item.m_heightScale - 1);
                                    switch(item.m_textAlignment & DSAlignment.AlignHorizontal_Mask)
                                    {
                                        case DSAlignment.AlignLeft:
                                            spinnerTextHorizontalAlignment.setSelection(0);
                                            break;
                                        case DSAlignment.AlignHCenter:
                                            spinnerTextHorizontalAlignment.setSelection(1);
                                            break;
                                        case DSAlignment.AlignRight:
                                            spinnerTextHorizontalAlignment.setSelection(2);
                                            break;
                                    }
                                    switch(item.m_textAlignment & DSAlignment.AlignVertical_Mask)
                                    {
                                        case DSAlignment.AlignTop:
                                            spinnerTextVerticalAlignment.setSelection(0);
                                            break;
                                        case DSAlignment.AlignVCenter:
                                            spinnerTextVerticalAlignment.setSelection(1);
                                            break;
                                        case DSAlignment.AlignBottom:
                                            spinnerTextVerticalAlignment.setSelection(2);
                                            break;
                                    }
                                    checkBoxTextBold.setChecked(item.m_bold);
                                    checkBoxTextInverse.setChecked(item.m_inverse);
                                    checkBoxTextUnderline.setChecked(item.m_underline);
                                    // Alpha is shown at index round(alpha / 0.1), e.g. 0.3 gives
                                    // 3. On OK the entry text is parsed as a number, so the
                                    // spinner entries must be the matching decimal strings.
                                    spinnerTextAlpha.setSelection((int)Math.round(item.m_alpha / 0.1));
                                    spinnerTextRotation.setSelection((int)Math.round(item.m_rotation / 90.0));
                                    new AlertDialog.Builder(EditTemplateActivity.this)
                                            .setView(view_edit_text)
                                            .setPositiveButton(R.string.dialog_ok,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            Context context = view_edit_text.getContext();
                                                            try
                                                            {
                                                                item.m_fontSize = Integer.parseInt(spinnerTextFontSize.getSelectedItem().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            try
                                                            {
                                                                item.m_lineSpacing = Integer.parseInt(editTextTextLineSpacing.getText().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.m_widthScale = spinnerTextWidthScale.getSelectedItemPosition() + 1;
                                                            item.m_heightScale = spinnerTextHeightScale.getSelectedItemPosition() + 1;
                                                            item.m_textAlignment = 0;
                                                            switch(spinnerTextHorizontalAlignment.getSelectedItemPosition())
                                                            {
                                                                case 0:
                                                                    item.m_textAlignment |= DSAlignment.AlignLeft;
                                                                    break;
                                                                case 1:
                                                                    item.m_textAlignment |= DSAlignment.AlignHCenter;
                                                                    break;
                                                                case 2:
                                                                    item.m_textAlignment |= DSAlignment.AlignRight;
                                                                    break;
                                                            }
                                                            switch(spinnerTextVerticalAlignment.getSelectedItemPosition())
                                                            {
                                                                case 0:
                                                                    item.m_textAlignment |= DSAlignment.AlignTop;
                                                                    break;
                                                                case 1:
                                                                    item.m_textAlignment |= DSAlignment.AlignVCenter;
                                                                    break;
                                                                case 2:
                                                                    item.m_textAlignment |= DSAlignment.AlignBottom;
                                                                    break;
                                                            }
                                                            item.m_bold = checkBoxTextBold.isChecked();
                                                            item.m_inverse = checkBoxTextInverse.isChecked();
                                                            item.m_underline = checkBoxTextUnderline.isChecked();
                                                            try
                                                            {
                                                                item.m_alpha = Double.parseDouble(spinnerTextAlpha.getSelectedItem().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.m_rotation = spinnerTextRotation.getSelectedItemPosition() * 90;
                                                            try
                                                            {
                                                                // Position and size share one try block. If the left
                                                                // value fails to parse, all four keep their old
                                                                // values.
                                                                item.m_mmx = Double.parseDouble(editTextTextLeft.getText().toString());
                                                                item.m_mmy = Double.parseDouble(editTextTextTop.getText().toString());
                                                                item.m_mmw = Double.parseDouble(editTextTextWidth.getText().toString());
                                                                item.m_mmh = Double.parseDouble(editTextTextHeight.getText().toString());
                                                            } catch (Throwable throwable)
                                                            {
                                                                throwable.printStackTrace();
                                                            }
                                                            item.renderContent();
                                                            item.updateView();
                                                            selectionChanged(mPageView);
                                                            mUndoRedoManager.Stage();
                                                        }
                                                    })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                }
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // No action is bound to this button yet beyond the click listener.
            case R.id.llSetup:
            {
                break;
            }
            case R.id.llEditField:
            {
                //判断是否有正在编辑的PageView
                if (mPageView != null)
                {
                    // Opens a field-list editor for the selected item's EPL string. Constant and
                    // variable fields are edited as a list and recombined into one string on OK.
                    final View view_edit_eplstring = getLayoutInflater().inflate(R.layout.dialog_edit_eplstring, null);
                    Button buttonAddConstantDataField = view_edit_eplstring.findViewById(R.id.buttonAddConstantDataField);
                    Button buttonAddVariableDataField = view_edit_eplstring.findViewById(R.id.buttonAddVariableDataField);
                    final ListView listViewDataFields = view_edit_eplstring.findViewById(R.id.listViewDataFields);
                    // This one list is shared by the adapter, both add buttons and the OK
                    // listener, so every change must be followed by notifyDataSetChanged to show
                    // up.
                    final List<EPLStringDataField> dataFields = new ArrayList<>();
                    final EPLStringDataFieldListAdapterV1 listAdapterDataFields = new EPLStringDataFieldListAdapterV1(this, dataFields);
                    listViewDataFields.setAdapter(listAdapterDataFields);
                    //添加常量字段
                    buttonAddConstantDataField.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Adds an empty constant field (type 0) at the end and scrolls the
                            // list to it.
                            dataFields.add(new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeConstant, ""));
                            listAdapterDataFields.notifyDataSetChanged();
                            listViewDataFields.setSelection(listViewDataFields.getCount() - 1);
                        }
                    });
                    //从变量、计数器和日期时间中选择一个变量字段添加
                    buttonAddVariableDataField.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Context context = view_edit_eplstring.getContext();
                            final List<EPLVariableFieldItem> variableFields = new ArrayList<>();
                            // Variables are listed from number 0 upward and the loop stops at the
                            // first missing number: with keys 0, 1 and 3 only V0 and V1 appear.
                            // Counters 0 to 9 are each checked separately, so gaps there are
                            // skipped.
                            for (int i = 0; i < 99 && mPageData.m_variableMap.containsKey(i); i++)
                            {
                                EPLPageData.EPLVariable variable = mPageData.m_variableMap.get(i);
                                variableFields.add(new EPLVariableFieldItem(String.format(Locale.CHINA, "V%d", variable.m_variableNumber), variable.m_variablePrompt));
                            }
                            for (int i = 0; i < 10; i++)
                            {
                                if (mPageData.m_counterMap.containsKey(i))
                                {
                                    EPLPageData.EPLCounter counter = mPageData.m_counterMap.get(i);
                                    variableFields.add(new EPLVariableFieldItem(String.format(Locale.CHINA, "C%d", counter.m_counterNumber), counter.m_counterPrompt));
                                }
                            }
                            // Fixed date and time tokens follow the variables and counters, each
                            // paired with its localized label.
                            variableFields.add(new EPLVariableFieldItem("TD", context.getString(R.string.editfield_date)));
                            variableFields.add(new EPLVariableFieldItem("TT", context.getString(R.string.editfield_time)));
                            variableFields.add(new EPLVariableFieldItem("TY", context.getString(R.string.editfield_year_yyyy)));
                            variableFields.add(new EPLVariableFieldItem("Ty", context.getString(R.string.editfield_year_yy)));
                            variableFields.add(new EPLVariableFieldItem("TM", context.getString(R.string.editfield_month)));
                            variableFields.add(new EPLVariableFieldItem("Td", context.getString(R.string.editfield_day)));
                            variableFields.add(new EPLVariableFieldItem("Th", context.getString(R.string.editfield_hour)));
                            variableFields.add(new EPLVariableFieldItem("Tm", context.getString(R.string.editfield_minute)));
                            variableFields.add(new EPLVariableFieldItem("Ts", context.getString(R.string.editfield_second)));
                            ListView listViewVariableFields = new ListView(context);
                            listViewVariableFields.setAdapter(new EPLVariableFieldListAdapter(context, variableFields));
                            // The dialog is created but not shown yet, so the item click listener
                            // can refer to it and dismiss it after a pick.
                            final Dialog variableFieldsDialog = new AlertDialog.Builder(context)
                                    .setView(listViewVariableFields)
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .create();
                            listViewVariableFields.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                                {
                                    // The picked token, e.g. "V0" or "TD", is added as a variable
                                    // field (type 1), and the picker closes.
                                    dataFields.add(new EPLStringDataField(EPLStringDataField.EPLStringDataFieldTypeVariable, variableFields.get(position).m_name));
                                    listAdapterDataFields.notifyDataSetChanged();
                                    listViewDataFields.setSelection(listViewDataFields.getCount() - 1);
                                    variableFieldsDialog.dismiss();
                                }
                            });
                            variableFieldsDialog.show();
                        }
                    });
                    //用当前选中项的内容初始化字段列表
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() == 1)
                    {
                        DSItemView itemView = selections.get(0);
                        if (EPLStringData.class.isInstance(itemView.m_itemData))
                        {
                            EPLStringData data = (EPLStringData) itemView.m_itemData;
                            dataFields.clear();
                            dataFields.addAll(EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(data.m_str));
                            listAdapterDataFields.notifyDataSetChanged();
                        }
                    }
                    new AlertDialog.Builder(EditTemplateActivity.this)
                            .setView(view_edit_eplstring)
                            .setTitle(R.string.editfield_fieldlist)
                            .setCancelable(false)
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // An empty list shows a toast and returns. The dialog
                                            // still closes, so the field edits are lost and the
                                            // item is unchanged.
                                            if (dataFields.isEmpty())
                                            {
                                                Toast.makeText(view.getContext(), R.string.editfield_emptyfieldlist, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            //检查变量字段格式
                                            for (EPLStringDataField field : dataFields)
                                            {
                                                // Every variable field must pass the page data's
                                                // format check. The first failure names the bad
                                                // content in a toast and nothing is applied.
                                                if (field.m_fieldType == EPLStringDataField.EPLStringDataFieldTypeVariable && !EPLPageData.checkFormat(field.m_fieldContent))
                                                {
                                                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.editfield_variableformatincorrect) + ": " + field.m_fieldContent, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                            String eplstring = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(dataFields);
                                            // The selection is read again at OK time. If it no
                                            // longer holds exactly one EPL string item, the new
                                            // string is dropped.
                                            List<DSItemView> currentSelections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                                            if (currentSelections.size() == 1)
                                            {
                                                DSItemView itemView = currentSelections.get(0);
                                                if (EPLStringData.class.isInstance(itemView.m_itemData))
                                                {
                                                    EPLStringData data = (EPLStringData) itemView.m_itemData;
                                                    // Only a string that actually changed is written,
                                                    // retranslated and staged, so pressing OK without
                                                    // edits adds no undo step.
                                                    if (data.m_str.compareTo(eplstring) != 0)
                                                    {
                                                        data.m_str = eplstring;
                                                        EPLUtils.translatePageViewChildItemViewItemData(mPageView, itemView);
                                                        selectionChanged(mPageView);
                                                        mUndoRedoManager.Stage();
                                                    }
                                                }
                                            }
                                        }
                                    })
                            .show();
                }
                break;
            }
            case R.id.llScan:
            {
                // Scans straight away if the camera permission is held. Otherwise it asks for it,
                // and onRequestPermissionsResult starts the scan once permission is granted.
                if (ScanUtils.hasCameraPermission(this))
                {
                    ScanUtils.startScan(this, RequestCode_ScanBarcodeAndQrcode);
                }
                else
                {
                    ScanUtils.requestCameraPermission(this, RequestCode_RequestCameraPermission);
                }
                break;
            }
            case R.id.llLineDegree0:
            {
                // Sets the single selected item to 0 degrees. A line is rebuilt from its current
                // start point with the same length and thickness, so it turns about its start. Any
                // other item only gets its rotation set.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() == 1)
                    {
                        DSItemView itemView = selections.get(0);
                        if (DSItemLineV1.class.isInstance(itemView))
                        {
                            DSItemLineV1 item = (DSItemLineV1) itemView;
                            DSUtils.DSMathUtils.QPointF start_pos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.getLine_StartPos_EndPos(item, start_pos, new DSUtils.DSMathUtils.QPointF());
                            DSUtils.setLine_StartPos_Length_Thickness_Degree(item, start_pos.x, start_pos.y, item.m_mmLineLength, item.m_mmLineThickness, 0.0);
                        }
                        else
                        {
                            itemView.m_rotation = 0.0;
                        }
                        itemView.renderContent();
                        itemView.updateView();
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llLineDegree135:
            {
                // Same as the 0 degree button but with 135 degrees. Lines keep their start point,
                // length and thickness.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() == 1)
                    {
                        DSItemView itemView = selections.get(0);
                        if (DSItemLineV1.class.isInstance(itemView))
                        {
                            DSItemLineV1 item = (DSItemLineV1) itemView;
                            DSUtils.DSMathUtils.QPointF start_pos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.getLine_StartPos_EndPos(item, start_pos, new DSUtils.DSMathUtils.QPointF());
                            DSUtils.setLine_StartPos_Length_Thickness_Degree(item, start_pos.x, start_pos.y, item.m_mmLineLength, item.m_mmLineThickness, 135.0);
                        }
                        else
                        {
                            itemView.m_rotation = 135.0;
                        }
                        itemView.renderContent();
                        itemView.updateView();
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llLineDegree45:
            {
                // Same as the 0 degree button but with 45 degrees. Non-line items take the raw 45
                // as their rotation too.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() == 1)
                    {
                        DSItemView itemView = selections.get(0);
                        if (DSItemLineV1.class.isInstance(itemView))
                        {
                            DSItemLineV1 item = (DSItemLineV1) itemView;
                            DSUtils.DSMathUtils.QPointF start_pos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.getLine_StartPos_EndPos(item, start_pos, new DSUtils.DSMathUtils.QPointF());
                            DSUtils.setLine_StartPos_Length_Thickness_Degree(item, start_pos.x, start_pos.y, item.m_mmLineLength, item.m_mmLineThickness, 45.0);
                        }
                        else
                        {
                            itemView.m_rotation = 45.0;
                        }
                        itemView.renderContent();
                        itemView.updateView();
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llLineDegree90:
            {
                // Same as the 0 degree button but with 90 degrees. With more than one item
                // selected, none of the angle buttons does anything.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() == 1)
                    {
                        DSItemView itemView = selections.get(0);
                        if (DSItemLineV1.class.isInstance(itemView))
                        {
                            DSItemLineV1 item = (DSItemLineV1) itemView;
                            DSUtils.DSMathUtils.QPointF start_pos = new DSUtils.DSMathUtils.QPointF();
                            DSUtils.getLine_StartPos_EndPos(item, start_pos, new DSUtils.DSMathUtils.QPointF());
                            DSUtils.setLine_StartPos_Length_Thickness_Degree(item, start_pos.x, start_pos.y, item.m_mmLineLength, item.m_mmLineThickness, 90.0);
                        }
                        else
                        {
                            itemView.m_rotation = 90.0;
                        }
                        itemView.renderContent();
                        itemView.updateView();
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llTextSizeMinus:
            {
                if (mPageView != null)
                {
                    // Steps every selected text item down one entry in the font-size resource
                    // list. Items of other types in the selection are skipped.
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        //字号取自text_font_size中的前一项
                        String[] fontSizes = getResources().getStringArray(R.array.text_font_size);
                        for (DSItemView itemView : selections)
                        {
                            if (DSItemText.class.isInstance(itemView))
                            {
                                DSItemText item = (DSItemText) itemView;
                                int index = StringArrayUtils.indexOf(fontSizes, String.format(Locale.CHINA, "%d", item.m_fontSize));
                                // A size at index 0 is already the smallest and is left alone; a
                                // size not in the array gives a negative index and is skipped too.
                                // At index 3 the new size is the entry at index 2.
                                if (index > 0 && index <= fontSizes.length - 1)
                                {
                                    item.m_fontSize = Integer.parseInt(fontSizes[index - 1]);
                                    // The height is zeroed along with the new size before
                                    // rendering, for both text classes.
                                    item.m_mmh = 0.0;
                                    itemView.renderContent();
                                    itemView.updateView();
                                }
                            }
                            else if (DSItemTextV1.class.isInstance(itemView))
                            {
                                DSItemTextV1 item = (DSItemTextV1) itemView;
                                int index = StringArrayUtils.indexOf(fontSizes, String.format(Locale.CHINA, "%d", item.m_fontSize));
                                if (index > 0 && index <= fontSizes.length - 1)
                                {
                                    item.m_fontSize = Integer.parseInt(fontSizes[index - 1]);
                                    item.m_mmh = 0.0;
                                    itemView.renderContent();
                                    itemView.updateView();
                                }
                            }
                        }
                        // Staged once for the whole selection, even when no item could change
                        // size.
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llTextSizePlus:
            {
                if (mPageView != null)
                {
                    // Steps every selected text item up one entry in the same list. An item
                    // already at the last entry or not in the list is skipped.
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        //字号取自text_font_size中的后一项
                        String[] fontSizes = getResources().getStringArray(R.array.text_font_size);
                        for (DSItemView itemView : selections)
                        {
                            if (DSItemText.class.isInstance(itemView))
                            {
                                DSItemText item = (DSItemText) itemView;
                                int index = StringArrayUtils.indexOf(fontSizes, String.format(Locale.CHINA, "%d", item.m_fontSize));
                                // Plus requires index < length - 1, so with six entries index 5 is
                                // left alone and index 4 goes to 5.
                                if (index >= 0 && index < fontSizes.length - 1)
                                {
                                    item.m_fontSize = Integer.parseInt(fontSizes[index + 1]);
                                    item.m_mmh = 0.0;
                                    itemView.renderContent();
                                    itemView.updateView();
                                }
                            }
                            else if (DSItemTextV1.class.isInstance(itemView))
                            {
                                DSItemTextV1 item = (DSItemTextV1) itemView;
                                int index = StringArrayUtils.indexOf(fontSizes, String.format(Locale.CHINA, "%d", item.m_fontSize));
                                if (index >= 0 && index < fontSizes.length - 1)
                                {
                                    item.m_fontSize = Integer.parseInt(fontSizes[index + 1]);
                                    item.m_mmh = 0.0;
                                    itemView.renderContent();
                                    itemView.updateView();
                                }
                            }
                        }
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llVariables:
            {
                LayoutInflater layoutInflater = getLayoutInflater();
                // Opens the variable list. It works on a copy of the page's map, and the copy
                // replaces the page's map only when the outer OK is pressed.
                final View view_show_variables = layoutInflater.inflate(R.layout.layout_show_variables, null);
                final Button buttonAddVariable = view_show_variables.findViewById(R.id.buttonAddVariable);
                final Button buttonDelVariable = view_show_variables.findViewById(R.id.buttonDelVariable);
                final ListView listViewVariables = view_show_variables.findViewById(R.id.listViewVariables);
                // The HashMap is new but its values are the page's own EPLVariable objects. Edits
                // made in the per-variable dialog change those objects straight away, while added
                // or removed entries only take effect on the outer OK.
                final Map<Integer, EPLPageData.EPLVariable> variables = new HashMap<>();
                variables.putAll(mPageData.m_variableMap);
                final EPLVariableListAdapter listAdapter = new EPLVariableListAdapter(this, variables);
                listViewVariables.setAdapter(listAdapter);
                buttonAddVariable.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EPLPageData.EPLVariable variable = new EPLPageData.EPLVariable();
                        // A new variable's number is the current count, so with V0 to V2 present
                        // the next is V3. Keys stay contiguous from 0 because deletion always
                        // removes the highest one.
                        variable.m_variableNumber = variables.size();
                        variable.m_variablePrompt = String.format(Locale.CHINA, "%s %d", getResources().getString(R.string.edittemplate_variable), variable.m_variableNumber);
                        variables.put(variable.m_variableNumber, variable);
                        listAdapter.notifyDataSetChanged();
                        listViewVariables.setSelection(variables.size() - 1);
                    }
                });
                buttonDelVariable.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (variables.size() > 0)
                        {
                            // Removes key count minus 1, the highest-numbered variable. This
                            // relies on the keys being 0 to n-1.
                            variables.remove(variables.size() - 1);
                            listAdapter.notifyDataSetChanged();
                            if (variables.size() > 0)
                            {
                                listViewVariables.setSelection(variables.size() - 1);
                            }
                        }
                    }
                });
                listViewVariables.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        final View view_edit_variables = getLayoutInflater().inflate(R.layout.layout_edit_variables, null);
                        TextView tvVariableName = view_edit_variables.findViewById(R.id.tvVariableName);
                        EditText etVariablePrompt = view_edit_variables.findViewById(R.id.etVariablePrompt);
                        EditText etVariableValue = view_edit_variables.findViewById(R.id.etVariableValue);
                        EditText etFieldMaximumLength = view_edit_variables.findViewById(R.id.etFieldMaximumLength);
                        Spinner spinnerFieldJustification = view_edit_variables.findViewById(R.id.spinnerFieldJustification);
                        EditText etFieldFillChar = view_edit_variables.findViewById(R.id.etFieldFillChar);
                        // The list position is used as the map key, which works only while keys
                        // run 0 to n-1 with no gaps.
                        final EPLPageData.EPLVariable variable = variables.get(position);
                        tvVariableName.setText(String.format(Locale.CHINA, "V%d", variable.m_variableNumber));
                        // Concatenating with "" turns a null prompt or value into the text "null"
                        // in the field.
                        etVariablePrompt.setText("" + variable.m_variablePrompt);
                        etVariableValue.setText("" + variable.m_variableValue);
                        etFieldMaximumLength.setText(String.format(Locale.CHINA, "%d", variable.m_fieldMaximumLength));
                        // Justification letters N, L, C and R map to spinner positions 0 to 3. Any
                        // other letter leaves the spinner on its default, and that default is
                        // saved on OK.
                        switch(variable.m_fieldJustification)
                        {
                            case 'N':
                                spinnerFieldJustification.setSelection(0);
                                break;
                            case 'L':
                                spinnerFieldJustification.setSelection(1);
                                break;
                            case 'C':
                                spinnerFieldJustification.setSelection(2);
                                break;
                            case 'R':
                                spinnerFieldJustification.setSelection(3);
                                break;
                        }
                        etFieldFillChar.setText("" + variable.m_fieldFillChar);
                        new AlertDialog.Builder(view_edit_variables.getContext())
                                .setView(view_edit_variables)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_ok,
                                        // 对于点击确定按钮多执行的方法
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                variable.m_variablePrompt = etVariablePrompt.getText().toString();
                                                variable.m_variableValue = etVariableValue.getText().toString();
                                                try
                                                {
                                                    // A bad maximum length keeps the old value; the
                                                    // other fields are still saved.
                                                    variable.m_fieldMaximumLength = Integer.parseInt(etFieldMaximumLength.getText().toString());
                                                } catch (Throwable t)
                                                {
                                                    t.printStackTrace();
                                                }
                                                // Only the first character of the trimmed fill text
                                                // is kept, and empty input means a space. A fill
                                                // made only of spaces trims to empty, so it also
                                                // becomes a space.
                                                String str = etFieldFillChar.getText().toString().trim();
                                                if (str.isEmpty())
                                                {
                                                    variable.m_fieldFillChar = ' ';
                                                } else
                                                {
                                                    variable.m_fieldFillChar = str.charAt(0);
                                                }
                                                char fieldJustifications[] = {'N', 'L', 'C', 'R'};
                                                // Position 0 to 3 maps back to N, L, C or R, the
                                                // same order used when the dialog opened.
                                                variable.m_fieldJustification = fieldJustifications[spinnerFieldJustification.getSelectedItemPosition()];
                                                listAdapter.notifyDataSetChanged();
                                            }
                                        })
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .show();
                    }
                });
                new AlertDialog.Builder(this)
                        .setView(view_show_variables)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        //确定按钮的动作
                                        mPageData.m_variableMap = variables;
                                        EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
                                        mUndoRedoManager.Stage();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
                break;
            }
            case R.id.llCounters:
            {
                LayoutInflater layoutInflater = getLayoutInflater();
                // Opens the counter list, built the same way as the variable list: a new map
                // holding the page's own counter objects, installed on OK.
                final View view_show_counters = layoutInflater.inflate(R.layout.layout_show_counters, null);
                final Button buttonAddCounter = view_show_counters.findViewById(R.id.buttonAddCounter);
                final Button buttonDelCounter = view_show_counters.findViewById(R.id.buttonDelCounter);
                final ListView listViewCounters = view_show_counters.findViewById(R.id.listViewCounters);
                final Map<Integer, EPLPageData.EPLCounter> counters = new HashMap<>();
                counters.putAll(mPageData.m_counterMap);
                final EPLCounterListAdapter listAdapter = new EPLCounterListAdapter(this, counters);
                listViewCounters.setAdapter(listAdapter);
                buttonAddCounter.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EPLPageData.EPLCounter counter = new EPLPageData.EPLCounter();
                        // A new counter's number is the current count, and deletion removes the
                        // highest key, keeping keys contiguous for the position lookup below.
                        counter.m_counterNumber = counters.size();
                        counter.m_counterPrompt = String.format(Locale.CHINA, "%s %d", getResources().getString(R.string.edittemplate_counter), counter.m_counterNumber);
                        counters.put(counter.m_counterNumber, counter);
                        listAdapter.notifyDataSetChanged();
                        listViewCounters.setSelection(counters.size() - 1);
                    }
                });
                buttonDelCounter.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (counters.size() > 0)
                        {
                            counters.remove(counters.size() - 1);
                            listAdapter.notifyDataSetChanged();
                            if (counters.size() > 0)
                            {
                                listViewCounters.setSelection(counters.size() - 1);
                            }
                        }
                    }
                });
                listViewCounters.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        final View view_edit_counters = getLayoutInflater().inflate(R.layout.layout_edit_counters, null);
                        TextView tvCounterName = view_edit_counters.findViewById(R.id.tvCounterName);
                        EditText etCounterPrompt = view_edit_counters.findViewById(R.id.etCounterPrompt);
                        EditText etCounterValue = view_edit_counters.findViewById(R.id.etCounterValue);
                        EditText etCounterIncrement = view_edit_counters.findViewById(R.id.etCounterIncrement);
                        EditText etFieldMaximumLength = view_edit_counters.findViewById(R.id.etFieldMaximumLength);
                        Spinner spinnerFieldJustification = view_edit_counters.findViewById(R.id.spinnerFieldJustification);
                        EditText etFieldFillChar = view_edit_counters.findViewById(R.id.etFieldFillChar);
                        // Looks the counter up by list position, which again requires keys 0 to
                        // n-1.
                        final EPLPageData.EPLCounter counter = counters.get(position);
                        tvCounterName.setText(String.format(Locale.CHINA, "C%d", counter.m_counterNumber));
                        etCounterPrompt.setText("" + counter.m_counterPrompt);
                        etCounterValue.setText("" + counter.m_counterValue);
                        etCounterIncrement.setText("" + counter.m_counterIncrement);
                        etFieldMaximumLength.setText(String.format(Locale.CHINA, "%d", counter.m_fieldMaximumLength));
                        switch(counter.m_fieldJustification)
                        {
                            case 'N':
                                spinnerFieldJustification.setSelection(0);
                                break;
                            case 'L':
                                spinnerFieldJustification.setSelection(1);
                                break;
                            case 'C':
                                spinnerFieldJustification.setSelection(2);
                                break;
                            case 'R':
                                spinnerFieldJustification.setSelection(3);
                                break;
                        }
                        etFieldFillChar.setText("" + counter.m_fieldFillChar);
                        new AlertDialog.Builder(view_edit_counters.getContext())
                                .setView(view_edit_counters)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_ok,
                                        // 对于点击确定按钮多执行的方法
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                counter.m_counterPrompt = etCounterPrompt.getText().toString();
                                                // The counter value is kept as text; the increment
                                                // and maximum length are parsed as integers.
                                                counter.m_counterValue = etCounterValue.getText().toString();
                                                try
                                                {
                                                    // Increment and maximum length share one try block,
                                                    // so a bad increment also leaves the maximum length
                                                    // unchanged.
                                                    counter.m_counterIncrement = Integer.parseInt(etCounterIncrement.getText().toString());
                                                    counter.m_fieldMaximumLength = Integer.parseInt(etFieldMaximumLength.getText().toString());
                                                } catch (Throwable t)
                                                {
                                                    t.printStackTrace();
                                                }
                                                String str = etFieldFillChar.getText().toString().trim();
                                                if (str.isEmpty())
                                                {
                                                    counter.m_fieldFillChar = ' ';
                                                } else
                                                {
                                                    counter.m_fieldFillChar = str.charAt(0);
                                                }
                                                char fieldJustifications[] = {'N', 'L', 'C', 'R'};
                                                counter.m_fieldJustification = fieldJustifications[spinnerFieldJustification.getSelectedItemPosition()];
                                                listAdapter.notifyDataSetChanged();
                                            }
                                        })
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .show();
                    }
                });
                new AlertDialog.Builder(this)
                        .setView(view_show_counters)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        //确定按钮的动作
                                        mPageData.m_counterMap = counters;
                                        EPLUtils.translatePageViewAllChildItemViewsItemData(mPageView);
                                        mUndoRedoManager.Stage();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
                break;
            }
            case R.id.llCopy:
            {
                if (mPageView != null)
                {
                    // Pastes copies of the selected items, moves the selection from the originals
                    // to the copies, and offsets the copies by 3 in x and y so they do not cover
                    // the originals.
                    final List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    List<DSItemView> newSelections = DSUtils.pasteItemViewsToPageView(mPageView, selections);
                    DSUtils.setItemViewsSelected(selections, false);
                    DSUtils.setItemViewsSelected(newSelections, true);
                    final double offset = 3.0;
                    DSUtils.moveItemViews(newSelections, offset, offset);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llDelete:
            {
                if (mPageView != null)
                {
                    final List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    // Removes every selected item in one step and stages once, so one undo
                    // restores them all.
                    DSUtils.removePageViewChildItemViews(mPageView, selections);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llMoveToTop:
            {
                if (mPageView != null)
                {
                    // Moves the selected items to the top or bottom of the page's stacking order
                    // in one step.
                    DSUtils.moveItemViewsToPageViewTop(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView));
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llMoveToBottom:
            {
                if (mPageView != null)
                {
                    DSUtils.moveItemViewsToPageViewBottom(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView));
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llLock:
            {
                if (mPageView != null)
                {
                    // Only changes the locked flag on the selected items; no undo snapshot is
                    // staged for locking or unlocking.
                    final List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    DSUtils.setItemViewsLocked(selections, true);
                }
                break;
            }
            case R.id.llUnlock:
            {
                if (mPageView != null)
                {
                    final List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    DSUtils.setItemViewsLocked(selections, false);
                }
                break;
            }
            case R.id.llMoveLeft:
            {
                if (mPageView != null)
                {
                    // Each press nudges all selected items by 0.5 in one direction and stages, so
                    // five presses left move them by 2.5 and take five undos to reverse.
                    final double offset = -0.5;
                    DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), offset, 0.0);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llMoveRight:
            {
                if (mPageView != null)
                {
                    final double offset = 0.5;
                    DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), offset, 0.0);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llMoveUp:
            {
                if (mPageView != null)
                {
                    final double offset = -0.5;
                    DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), 0.0, offset);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llMoveDown:
            {
                if (mPageView != null)
                {
                    final double offset = 0.5;
                    DSUtils.moveItemViews(DSUtils.getPageViewSelectedChildItemViews(mPageView), 0.0, offset);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llLayoutHorizontalCenter:
            {
                if (mPageView != null)
                {
                    // Lays out the selected items against the page with flag value 2; the
                    // vertical-centre layout button passes 32. The values are handed to DSUtils
                    // unchanged.
                    DSUtils.layoutPageViewChildItemViews(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView), DSAlignment.AlignHCenter);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llLayoutVerticalCenter:
            {
                if (mPageView != null)
                {
                    DSUtils.layoutPageViewChildItemViews(mPageView, DSUtils.getPageViewSelectedChildItemViews(mPageView), DSAlignment.AlignVCenter);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llAlignLeft:
            {
                if (mPageView != null)
                {
                    // One selected item is laid out against the page. Two or more are aligned
                    // against each other through alignItemViewsAuto. The same flag value goes to
                    // either helper, and nothing is staged when the selection is empty.
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        if (selections.size() == 1)
                        {
                            DSUtils.layoutPageViewChildItemViews(mPageView, selections, DSAlignment.AlignLeft);
                        }
                        else if (selections.size() >= 2)
                        {
                            DSUtils.alignItemViewsAuto(selections, DSAlignment.AlignLeft);
                        }
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llAlignRight:
            {
                // Same pattern with flag value 4.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        if (selections.size() == 1)
                        {
                            DSUtils.layoutPageViewChildItemViews(mPageView, selections, DSAlignment.AlignRight);
                        }
                        else if (selections.size() >= 2)
                        {
                            DSUtils.alignItemViewsAuto(selections, DSAlignment.AlignRight);
                        }
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llAlignVerticalCenter:
            {
                // Same pattern with flag value 2, the value llLayoutHorizontalCenter also passes.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        if (selections.size() == 1)
                        {
                            DSUtils.layoutPageViewChildItemViews(mPageView, selections, DSAlignment.AlignHCenter);
                        }
                        else if (selections.size() >= 2)
                        {
                            DSUtils.alignItemViewsAuto(selections, DSAlignment.AlignHCenter);
                        }
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llAlignTop:
            {
                // Same pattern with flag value 16.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        if (selections.size() == 1)
                        {
                            DSUtils.layoutPageViewChildItemViews(mPageView, selections, DSAlignment.AlignTop);
                        }
                        else if (selections.size() >= 2)
                        {
                            DSUtils.alignItemViewsAuto(selections, DSAlignment.AlignTop);
                        }
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llAlignBottom:
            {
                // Same pattern with flag value 64.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        if (selections.size() == 1)
                        {
                            DSUtils.layoutPageViewChildItemViews(mPageView, selections, DSAlignment.AlignBottom);
                        }
                        else if (selections.size() >= 2)
                        {
                            DSUtils.alignItemViewsAuto(selections, DSAlignment.AlignBottom);
                        }
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llAlignHorizontalCenter:
            {
                // Same pattern with flag value 32, the value llLayoutVerticalCenter also passes.
                if (mPageView != null)
                {
                    List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
                    if (selections.size() > 0)
                    {
                        if (selections.size() == 1)
                        {
                            DSUtils.layoutPageViewChildItemViews(mPageView, selections, DSAlignment.AlignVCenter);
                        }
                        else if (selections.size() >= 2)
                        {
                            DSUtils.alignItemViewsAuto(selections, DSAlignment.AlignVCenter);
                        }
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case R.id.llDistributeHorizontalSpacing:
            {
                if (mPageView != null)
                {
                    // Spaces the selected items with flag 8 here and 128 for vertical spacing. The
                    // distribute group is shown only for three or more items.
                    DSUtils.distributeItemViewsAuto(DSUtils.getPageViewSelectedChildItemViews(mPageView), DSDistribute.DistributeHJustify);
                    mUndoRedoManager.Stage();
                }
                break;
            }
            case R.id.llDistributeVerticalSpacing:
            {
                if (mPageView != null)
                {
                    DSUtils.distributeItemViewsAuto(DSUtils.getPageViewSelectedChildItemViews(mPageView), DSDistribute.DistributeVJustify);
                    mUndoRedoManager.Stage();
                }
                break;
            }
        }
    }

    /**
     * Called by the page view on every selection change, and directly after property edits. It
     * sets two groups of visibility: the edit bars by selection count, then the property, font,
     * text and line bars by count and item type.
     */
    @Override
    public void selectionChanged(DSPageView pageView)
    {
        final List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(pageView);
        //设置编辑栏的显示
        if(selections.size() == 0)
        {
            llPropertiesBar.setVisibility(View.INVISIBLE);
            svEditBar.setVisibility(View.INVISIBLE);
            llAlign.setVisibility(View.INVISIBLE);
            llDistribute.setVisibility(View.INVISIBLE);
        }
        else if(selections.size() == 1)
        {
            llPropertiesBar.setVisibility(View.VISIBLE);
            svEditBar.setVisibility(View.VISIBLE);
            llAlign.setVisibility(View.VISIBLE);
            llDistribute.setVisibility(View.GONE);
        }
        else if(selections.size() == 2)
        {
            llPropertiesBar.setVisibility(View.VISIBLE);
            svEditBar.setVisibility(View.VISIBLE);
            llAlign.setVisibility(View.VISIBLE);
            llDistribute.setVisibility(View.GONE);
        }
        else
        {
            llPropertiesBar.setVisibility(View.VISIBLE);
            svEditBar.setVisibility(View.VISIBLE);
            llAlign.setVisibility(View.VISIBLE);
            llDistribute.setVisibility(View.VISIBLE);
        }
        //设置属性栏及扩展栏的显示
        if(selections.size() == 0)
        {
            // Every extension bar is reset to GONE first, then only the ones that apply are turned
            // back on below.
            llProperties.setVisibility(View.GONE);
            svFontControl.setVisibility(View.GONE);
            llTextInput.setVisibility(View.GONE);
            svLineControl.setVisibility(View.GONE);
        }
        else if(selections.size() == 1)
        {
            llProperties.setVisibility(View.VISIBLE);
            svFontControl.setVisibility(View.GONE);
            llTextInput.setVisibility(View.GONE);
            svLineControl.setVisibility(View.GONE);
            DSItemView selectionItem = selections.get(0);
            // Text types 1 and 8 show the font controls. Types 5 and 11 show the line-angle
            // controls, which the angle buttons act on.
            switch(selectionItem.getItemType())
            {
                case DSItemType.DSItemTypeText:
                    svFontControl.setVisibility(View.VISIBLE);
                    break;
                case DSItemType.DSItemTypeLine:
                    svLineControl.setVisibility(View.VISIBLE);
                    break;
                case DSItemType.DSItemTypeTextV1:
                    svFontControl.setVisibility(View.VISIBLE);
                    break;
                case DSItemType.DSItemTypeLineV1:
                    svLineControl.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Any item with EPL string data shows the text-input bar. The inline text box and scan
            // button appear only when the string is exactly one constant field, because only then
            // can plain text stand in for the whole string.
            if (EPLStringData.class.isInstance(selectionItem.m_itemData))
            {
                llTextInput.setVisibility(View.VISIBLE);
                EPLStringData data = (EPLStringData)selectionItem.m_itemData;
                List<EPLStringDataField> fields = EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(data.m_str);
                if (fields.size() == 1 && fields.get(0).m_fieldType == EPLStringDataField.EPLStringDataFieldTypeConstant)
                {
                    etText.setVisibility(View.VISIBLE);
                    llScan.setVisibility(View.VISIBLE);
                    String fieldContent = fields.get(0).m_fieldContent;
                    // The watcher is removed while the text is filled in programmatically.
                    // Otherwise onTextChanged would fire, rewrite the item and stage an undo step
                    // on every selection change.
                    etText.removeTextChangedListener(etTextChangedListener);
                    etText.setText(fieldContent);
                    etText.addTextChangedListener(etTextChangedListener);
                }
                else
                {
                    etText.setVisibility(View.GONE);
                    llScan.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // With several items selected the properties and text input stay hidden, and the font
            // controls appear if any selected item is a text type, so the size buttons can change
            // them all at once.
            llProperties.setVisibility(View.GONE);
            svFontControl.setVisibility(View.GONE);
            llTextInput.setVisibility(View.GONE);
            svLineControl.setVisibility(View.GONE);
            for(DSItemView selectionItem : selections)
            {
                switch(selectionItem.getItemType())
                {
                    case DSItemType.DSItemTypeText:
                        svFontControl.setVisibility(View.VISIBLE);
                        break;
                    case DSItemType.DSItemTypeTextV1:
                        svFontControl.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Field initializers run when the activity object is constructed, so the manager and listener
     * below exist before onCreate, even though they are declared later in the class.
     */
    private DSUtils.DSUndoRedoManager mUndoRedoManager = new DSUtils.DSUndoRedoManager();

    /**
     * Bridges the undo manager to the page: a snapshot is the page serialized to JSON bytes, and a
     * restore deserializes those bytes back into the same page view.
     */
    private DSUtils.DSUndoRedoManager.DSUndoRedoListener mUndoRedoListener = new DSUtils.DSUndoRedoManager.DSUndoRedoListener() {

        @Override
        public byte[] onGetCurrentState() {
            // getBytes and new String in the restore both use the platform default charset, so a
            // snapshot always decodes the same way it was encoded.
            String jsonString = EPLUtils.serializePageViewToJsonString(mPageView);
            return jsonString.getBytes();
        }

        @Override
        public void onCurrentStateChanged(byte[] bytes) {
            // A null state is ignored. Otherwise the page is rebuilt and refitted, because a
            // restored state may have a different page size.
            if (bytes != null) {
                EPLUtils.deserializePageViewFromJsonString(mPageView, new String(bytes));
                llZoomFit.performClick();
            }
        }

        @Override
        public void onUndoRedoListChanged() {
            // Only logs the current undo and redo list sizes; no buttons are enabled or disabled
            // from it.
            Log.i(TAG, "Undo:"+mUndoRedoManager.m_undoFileList.size()+" Redo:"+mUndoRedoManager.m_redoFileList.size());
        }
    };

    /**
     * Mirrors the inline text box into the selected item while the user types; selectionChanged
     * adds it only for a single constant-field string.
     */
    private TextWatcher etTextChangedListener = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-checks the same conditions selectionChanged used, so typing changes only a single
            // item whose string is still one constant field.
            final List<DSItemView> selections = DSUtils.getPageViewSelectedChildItemViews(mPageView);
            if(selections.size() == 1)
            {
                DSItemView itemView = selections.get(0);
                if(EPLStringData.class.isInstance(itemView.m_itemData))
                {
                    EPLStringData item = (EPLStringData)itemView.m_itemData;
                    List<EPLStringDataField> fields = EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(item.m_str);
                    if (fields.size() == 1 && fields.get(0).m_fieldType == EPLStringDataField.EPLStringDataFieldTypeConstant)
                    {
                        EPLStringDataField field = fields.get(0);
                        // The item is rewritten and staged only when the text really differs. Each
                        // keystroke that changes it becomes its own undo step.
                        if(field.m_fieldContent.compareTo(s.toString()) != 0)
                        {
                            field.m_fieldContent = s.toString();
                            // The edited field is recombined into the EPL string and the item
                            // retranslated, so the label shows the new text at once.
                            item.m_str = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fields);
                            EPLUtils.translatePageViewChildItemViewItemData(mPageView, itemView);
                            mUndoRedoManager.Stage();
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Turns drags into undo snapshots: a move followed by a finger release stages once, while a
     * plain tap stages nothing.
     */
    private DSPageView.DSPageViewTouchEventListener mPageViewTouchEventListener = new DSPageView.DSPageViewTouchEventListener()
    {
        // One flag shared by stretch-handle and item touches, set on any move and cleared on
        // release. A drag that ends on a different target still stages once.
        private boolean isMoved;

        @Override
        public void onPageViewTouchEvent(DSPageView pageView, MotionEvent event)
        {
        }

        @Override
        public void onStretchButtonTouchEvent(View view, MotionEvent event) {
            // Dragging a stretch handle stages once on release if any move happened.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    isMoved = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isMoved) {
                        mUndoRedoManager.Stage();
                    }
                    isMoved = false;
                    break;
            }
        }

        @Override
        public void onItemViewTouchEvent(DSItemView itemView, MotionEvent event)
        {
            // Same rule for item drags: five move events then a release give one Stage call.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    isMoved = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isMoved) {
                        mUndoRedoManager.Stage();
                    }
                    isMoved = false;
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is routed to the return button so the unsaved-changes prompt also appears
        // on back. Returning true consumes the key, so the framework never finishes the activity
        // by itself.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                llReturn.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inline text-editing and extension-bar views, found in onCreate. selectionChanged switches
     * their visibility.
     */
    private EditText etText;
    private LinearLayout llScan;
    private LinearLayout llTextInput;
    private LinearLayout llEditField;
    private LinearLayout llLineDegree0;
    private LinearLayout llLineDegree90;
    private LinearLayout llLineDegree45;
    private LinearLayout llLineDegree135;
    private LinearLayout llTextSizePlus;
    private LinearLayout llTextSizeMinus;
    private HorizontalScrollView svFontControl;
    private HorizontalScrollView svLineControl;
    /**
     * Stretch handles built in onCreate and handed to the page view through setStretchButtons.
     */
    private ImageView ivStretchRight;
    private ImageView ivStretchBottom;

    /**
     * Handles the picker and scanner results. Image and logo results become bitmap items placed at
     * 0,0, and scan results are inserted into the inline text box. Unknown codes go to the
     * framework.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result)
    {
        switch (requestCode)
        {
            case RequestCode_SelectImage: {
                if (RESULT_OK == resultCode) {
                    Bitmap bitmap = ImageUtils.getResultImage(this, result);
                    if (bitmap != null) {
                        // The page size in pixels is the limit. A 48 by 30 page at 203 dpi allows
                        // (int)(48 / 25.4 × 203) = 383 by (int)(30 / 25.4 × 203) = 239 pixels, and
                        // larger images are passed to the scaling helper.
                        int maxWidth = (int) (mPageView.m_mmw / 25.4 * mPageView.m_dpi);
                        int maxHeight = (int) (mPageView.m_mmh / 25.4 * mPageView.m_dpi);
                        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                            bitmap = ImageUtils.scaleImageIfWidthOrHeightOutOfRange(bitmap, maxWidth, maxHeight);
                        }
                    }
                    // Checked again because the scaling helper's result replaces the bitmap.
                    if (bitmap != null) {
                        DSItemBitmap item = new DSItemBitmap(this);
                        item.m_dpi = mPageView.m_dpi;
                        item.m_scale = mPageView.m_scale;
                        item.m_mmx = 0.0;
                        item.m_mmy = 0.0;
                        // Pixel size is turned back into page units at the page dpi: 300 pixels at
                        // 203 dpi gives 300 / 203 × 25.4 ≈ 37.54.
                        item.m_mmw = bitmap.getWidth() / item.m_dpi * 25.4;
                        item.m_mmh = bitmap.getHeight() / item.m_dpi * 25.4;

                        // Images wider than half the page are shrunk to half its width, keeping
                        // the aspect ratio: 37.54 on a 48 page becomes 24, and a 300 by 150 image
                        // then gets height 150 / 300 × 24 = 12. Otherwise a height over half the
                        // page is limited the same way.
                        if (item.m_mmw > mPageView.m_mmw / 2.0) {
                            item.m_mmw = mPageView.m_mmw / 2.0;
                            item.m_mmh = (bitmap.getHeight() * 1.0 / bitmap.getWidth()) * item.m_mmw;
                        } else if (item.m_mmh > mPageView.m_mmh / 2.0) {
                            item.m_mmh = mPageView.m_mmh / 2.0;
                            item.m_mmw = (bitmap.getWidth() * 1.0 / bitmap.getHeight()) * item.m_mmh;
                        }

                        item.m_bitmap = bitmap;
                        item.renderContent();
                        item.updateView();
                        mPageView.addChildItemView(item);
                        DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            case RequestCode_ScanBarcodeAndQrcode: {
                if (RESULT_OK == resultCode) {
                    String result_scan = ScanUtils.getScanResult(resultCode, result);
                    if (result_scan != null && !result_scan.isEmpty()) {
                        // Scanned text is inserted at the cursor when the cursor is inside the
                        // text, or appended at the end. Either edit fires the text watcher, which
                        // writes it into the selected item.
                        int position = etText.getSelectionStart();
                        Editable edit = etText.getEditableText();//获取EditText的文字
                        if (position >= 0 && position < edit.length()) {
                            edit.insert(position, result_scan);//光标所在位置插入文字
                        } else {
                            edit.append(result_scan);
                        }
                    }
                }
                break;
            }
            case RequestCode_SelectLogo: {
                if (RESULT_OK == resultCode) {
                    // Logos are read from the app's assets by the path in the returned extra. They
                    // get the same page-size limit as images but not the half-page shrink, so a
                    // logo keeps its full pixel size on the page.
                    Bitmap bitmap = LogoManager.getImageFromAssetsFile(this, result.getStringExtra("Extra_LogoPath"));
                    if (bitmap != null) {
                        int maxWidth = (int) (mPageView.m_mmw / 25.4 * mPageView.m_dpi);
                        int maxHeight = (int) (mPageView.m_mmh / 25.4 * mPageView.m_dpi);
                        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                            bitmap = ImageUtils.scaleImageIfWidthOrHeightOutOfRange(bitmap, maxWidth, maxHeight);
                        }
                    }
                    if (bitmap != null) {
                        DSItemBitmap item = new DSItemBitmap(this);
                        item.m_dpi = mPageView.m_dpi;
                        item.m_scale = mPageView.m_scale;
                        item.m_mmx = 0.0;
                        item.m_mmy = 0.0;
                        item.m_mmw = bitmap.getWidth() / item.m_dpi * 25.4;
                        item.m_mmh = bitmap.getHeight() / item.m_dpi * 25.4;
                        item.m_bitmap = bitmap;
                        item.renderContent();
                        item.updateView();
                        mPageView.addChildItemView(item);
                        DSUtils.selectOnlyOneItemViewInPageView(mPageView, item);
                        mUndoRedoManager.Stage();
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, result);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After a permission reply the permission is checked again, and the scan starts only if it
        // is now held. Denial does nothing.
        switch (requestCode) {
            case RequestCode_RequestCameraPermission: {
                if (ScanUtils.hasCameraPermission(this)) {
                    ScanUtils.startScan(this, RequestCode_ScanBarcodeAndQrcode);
                }
                break;
            }
        }
    }

    /**
     * Suggests where a new item goes: one unit below everything already on the page, at x 1, while
     * at least 4 units of page height remain below the current content. With content ending at 20
     * on a 30-high page, 24 ≤ 30 gives (1, 21); content ending at 27 gives 31 > 30, so it falls
     * back to (1, 1).
     */
    private PointF suitableNewItemPosition() {
        List<DSItemView> allChilds = DSUtils.getPageViewAllChildItemViews(mPageView);
        DSUtils.DSMathUtils.QRectF bounding = DSUtils.getItemViewsBoundingRect(allChilds);
        if (bounding.bottom() + 4.0 <= mPageView.m_mmh) {
            // 在底下一行添加
            float x = 1.0f;
            float y = (float) bounding.bottom() + 1.0f;
            return new PointF(x, y);
        }
        float x = 1.0f;
        float y = 1.0f;
        return new PointF(x, y);
    }

}
