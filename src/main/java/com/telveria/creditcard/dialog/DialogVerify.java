/*
 * Shows an image verification dialog. The constructor keeps a Base64 image string, and onCreate
 * inflates the layout and calls initView, which decodes the string and displays the picture.
 * Tapping the picture or the refresh icon calls the refresh listener. The confirm button hands the
 * typed text to the sure listener only when it has exactly four characters. onClick calls both
 * listeners without a null check, so they must be set before the user can tap.
 */
package com.telveria.creditcard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telveria.creditcard.R;
import com.orhanobut.logger.Logger;

/**
 * 自定义对话框
 */

public class DialogVerify extends Dialog implements View.OnClickListener {
    ImageView imgVerify;
    EditText etText;
    ImageView imgRefresh;
    Button btnSure;
    TextView tvWarning;
    TextView tvImgWarning;

    private String imgUrl;

    private Context context;
    /**
     * Base64 text of the verification picture, decoded in initView when the dialog is created.
     */
    String imageData;

    /**
     * 确定监听
     */
    public interface SureOnListener
    {
        void onClick(String code);
    }

    public SureOnListener onListener;

    /**
     * 确定监听个方法，供外部使用
     */
    public void setSureOnListener(SureOnListener onListener)
    {
        this.onListener = onListener;
    }

    /**
     * 刷新图片监听
     */
    public interface RefreshListener
    {
        void onClick();
    }

    public RefreshListener onRefreshListener;

    /**
     * 刷新监听个方法，供外部使用
     */
    public void setRefreshListener(RefreshListener onRefreshListener)
    {
        this.onRefreshListener = onRefreshListener;
    }
    /**
     * 包含2个参数的构造函数
     *
     */
    public DialogVerify(Context context, String imageData) {
        super(context, R.style.dialogStyle);
        this.context = context;
        this.imageData = imageData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the back key dismiss the dialog.
        setCancelable(true);// 可用“返回键”取消
        // 指定布局
        setContentView(R.layout.dialog_verify);
        // Must follow setContentView, because initView looks up views in that layout.
        initView();
    }

    private void initView()
    {
        //获取组件
        imgVerify      = (ImageView) findViewById(R.id.img_verify);
        etText   = (EditText) findViewById(R.id.et_verify);
        imgRefresh        = (ImageView) findViewById(R.id.img_refush);
        btnSure        = (Button) findViewById(R.id.btn_sure);
        tvWarning = (TextView) findViewById(R.id.tv_warning);
        tvImgWarning = (TextView) findViewById(R.id.tv_imgwarning);

        //组件监听事件
        imgVerify.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        Logger.i(imageData);
        // If decoding fails, stringToBitmap returns null and the view shows no picture.
        imgVerify.setImageBitmap(stringToBitmap(imageData));


    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The picture itself and the refresh icon both ask the host for a new picture.
            case R.id.img_verify://验证码
                onRefreshListener.onClick();
                break;
            case R.id.img_refush://刷新按钮
                onRefreshListener.onClick();
                break;
            case R.id.btn_sure://确定按钮
                // Length is checked without trimming, so spaces count; "12a" shows the toast,
                // while "12ab" is passed on.
                if(etText.getText().toString().length() == 4){
                    onListener.onClick(etText.getText().toString());
                }else{
                    Toast.makeText(context, "请输入4位图像验证码", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Empties only the input field; the picture is left as it is.
     */
    public void clear(){
        etText.setText("");
    }


    /**
     * 对外显示对话框
     */
    @Override
    public void show()
    {
        super.show();
    }


    /**
     * base64转为bitmap
     *
     * @param base64Data base64编码的图片数据
     * @return 解码后的bitmap，失败时为null
     */

    public Bitmap stringToBitmap(String base64Data)
    {
        Bitmap bitmap = null;
        try
        {
            // Invalid Base64 throws and is caught below, leaving null; decodeByteArray returns
            // null for bytes that are not an image.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

}
