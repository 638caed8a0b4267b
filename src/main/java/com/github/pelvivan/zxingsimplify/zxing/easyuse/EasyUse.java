/*
 * Static helpers that open CaptureActivity to scan a code and read back its result. A caller
 * either builds the Intent with GetStartScanIntent and starts it itself, or calls
 * StartScanActivity with a request code. Either way, the resultCode and Intent that arrive in
 * onActivityResult then go to GetScanActivityResult, which reads the "barCode" extra.
 */
package com.github.pelvivan.zxingsimplify.zxing.easyuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.github.pelvivan.zxingsimplify.zxing.Activity.CaptureActivity;

/*
00_扫描二维码相关调用方法如下
Question:
    当前提供了较多的调用Library内的调用接口,但是对于许多同学不想接入太多文件,想更加简单的使用运行Library,故此处提供了一个简单使用库,使用如下代码即可完成调用;
    当前简单接口调用主要针对二维码相关;
 */
public class EasyUse {
	/*
	00001_如果您是对Activity的生命周期比较熟悉,那么建议使用如下方式进行调用;
	使用起来类似如下:
	        //>>>>调用扫码
            //在您的业务场景您实现如下代码即可,一般可以在onclick调用,如果是Fragment,建议将GetStartScanIntent的context参数使用getActivity获取Context;
            //至于对应的响应startActivityForResult请求,请实现onActivityResult即可,此处不再赘述;
            //<<<<调用扫码
     */
    /** 获取开启扫描二维码的Intent */
    public static Intent GetStartScanIntent(Context context){
        //扫码
        //对应的响应startActivityForResult请求,请实现onActivityResult即可,此处不再赘述
        return new Intent(context, CaptureActivity.class);
    }

    /*
    00002_如果您对旧的startActivityForResult之类感觉不是过于陌生,并且对该方式非常熟悉,那么此处提供了一个更加人性化一些的调用接口
    使用如下:
            //>>>>调用扫码
            //在您的业务场景您实现如下代码即可,一般可以在onclick调用
            EasyUse.StartScanActivity(this ,requestCode);
            //<<<<调用扫码
    */
    /** 发起扫码界面 */
    public static void StartScanActivity(Activity activity,int requestCode){
        //扫码
        //对应的响应startActivityForResult请求,请实现onActivityResult即可,此处不再赘述
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The request code comes back unchanged in onActivityResult, so the caller can tell this
        // scan's result apart from other results.
        activity.startActivityForResult(intent, requestCode);
    }

    //提供一个方法处理一下扫码界面返回的结果即可;
    //如果resultCode != -1 那么返回为空,根据实际业务扩展,当前简单处理处理为空
    /** 获取条形码数据(返回为空代表出错了) */
    public static String GetScanActivityResult(int resultCode,Intent data){
        String ret = null;

        // Activity.RESULT_OK is -1. Any other code, such as a cancel (0), or a null Intent skips
        // the read.
        if(resultCode == Activity.RESULT_OK && data != null){
            ret = data.getStringExtra("barCode");
        }

        // A failure and a missing extra both give an empty string, never null. Callers should test
        // with isEmpty.
        return ret == null ? "" : ret;
    }


}
