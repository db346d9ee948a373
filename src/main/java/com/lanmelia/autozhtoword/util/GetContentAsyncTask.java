/*
 * Fetches text for a URL off the main thread and hands it to a callback. onPreExecute may rewrite
 * the URL to https, then doInBackground posts it, with the chapter, token and user details, as
 * JSON to the service's getBodyTxt endpoint. A usable answer with code 1 is returned as is;
 * otherwise WordHelper.getFilterContent builds the text locally from the length, sentence type and
 * chat flag. The OkHttp newCall and execute calls go through AspectJ join points, and their advice
 * methods proceed straight to the real calls. onPostExecute passes the result through
 * Utils.getFilterSpace before delivering it.
 */
package com.lanmelia.autozhtoword.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanmelia.autozhtoword.activity.LoginActivity;
import com.lanmelia.autozhtoword.activity.MainActivity;
import com.lanmelia.autozhtoword.model.ResultResponseModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class GetContentAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Not final because onPreExecute may replace it with an https form before doInBackground reads
     * it.
     */
    private String url;
    /**
     * Used only when the text falls back to local extraction.
     */
    private final int length;
    private final boolean isChatType;
    private final int mSentenceType;
    private final IGetContent iGetContent;
    private Context context;
    /**
     * Sent to the service; stays 0 when the constructor without a chapter is used.
     */
    private int chapter;

    /***********AOP***********/
    static {
        // Builds the join-point static parts at class load, before any task can reach
        // getNovelContent. Fields 56 and 57 have no initializer, so the values set here survive.
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("GetContentAsyncTask.java", GetContentAsyncTask.class);
        newCallJoinPoint = factory.makeSJP( JoinPoint.METHOD_CALL,
                factory.makeMethodSig("1", "newCall", "okhttp3.OkHttpClient",
                        "okhttp3.Request", "request",
                        "",
                        "okhttp3.Call"), 118);
        executeJoinPoint = factory.makeSJP(  JoinPoint.METHOD_CALL,
                factory.makeMethodSig("401", "execute", "okhttp3.Call", "", "",
                        "java.io.IOException",
                         "okhttp3.Response"), 120);
    }
    private static JoinPoint.StaticPart newCallJoinPoint;
    private static JoinPoint.StaticPart executeJoinPoint;
    /***********AOP***********/

    public interface IGetContent {
        void getContent(String content);
    }

    /**
     * Leaves chapter at its default of 0.
     */
    public GetContentAsyncTask(Context context, String url, int length, int mSentenceType, boolean isChatType, IGetContent iGetContent) {
        this.length = length;
        this.context = context;
        this.iGetContent = iGetContent;
        this.mSentenceType = mSentenceType;
        this.isChatType=isChatType;
        this.url = url;
    }

    public GetContentAsyncTask(Context context, String url, int length, int mSentenceType, boolean isChatType, int chapter, IGetContent iGetContent) {
        this.length = length;
        this.context = context;
        this.iGetContent = iGetContent;
        this.mSentenceType = mSentenceType;
        this.isChatType=isChatType;
        this.chapter=chapter;
        this.url = url;
    }

    protected void onPreExecute() {
        super.onPreExecute();

        // Rewrites only URLs that start with "http" and contain one of the listed substrings. A
        // URL that already starts with "https" passes the test but is left unchanged.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")&&(url.contains("zhihu")||url.contains("lofter")||url.contains("qm")||url.contains("qimao")||
                url.contains("qidian")||url.contains("xxsypro")||url.contains("reader.qq")||url.contains("fanqie")||url.contains("changdunovel")||url.contains("xiaochuankeji")||url.contains("toutiao")
        ||url.contains("zqxkj")||url.contains("163")||url.contains("mparticle.uc"))) {
            if (!url.startsWith("https")) {
                url = "https" + url.substring("http".length());
            }
        } else if (url != null) {
            final Matcher matches = Pattern.compile("\\d+").matcher(url);
            boolean find = matches.matches();
        }
    }

    protected String doInBackground(Void... args) {
        // A null or empty URL returns "" with no network call.
        if(TextUtils.isEmpty(url)){
            return "";
        }

        String content =getNovelContent(url,chapter);
        return content;
    }
    private String getNovelContent(String source,int chapter) {
        try{
        String bodyTxtUrl=Constants.SERVICE_API_URL+"api/getBodyTxt";

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();

        JSONObject json = new JSONObject();
        try {
            json.put("url", source);
            // Asks the service for at most 30000 characters.
            json.put("maxLength", 30000);
            json.put("isGetChapter",true);
            json.put("chapter",chapter);
            json.put("qingFengToken", Constants.QINGFENG_TOKEN);
            json.put("userName", MainActivity.userName);
            json.put("versionCode",DeviceUtil.getVersionCode(context));
            json.put("platform","android");
            json.put("channel",LoginActivity.LOGIN_CHANNEL);
            json.put("userName",MainActivity.userName);
        } catch (Exception e) {

        }

        RequestBody formBody = RequestBody.create(json.toString(), MediaType.parse("application/json;charset=utf-8"));
        Request request = new Request.Builder().url(bodyTxtUrl).post(formBody).build();

        // Pairs the call with this task, the client as target and the request as argument. The
        // advice receives the same object cast to ProceedingJoinPoint.
        JoinPoint newCallPoint = Factory.makeJP(newCallJoinPoint,  this,  okHttpClient, request);
        Call call = (Call)newCallAroundBodyAdvice(this, okHttpClient, request, newCallPoint, AspectjUtil.aspectOf()
                , ((ProceedingJoinPoint)newCallPoint));

        Response response= null;
        try {
            JoinPoint executePoint = Factory.makeJP(executeJoinPoint,  this,  call);
            response = (Response)executeAroundBodyAdvice(this, call,  executePoint, AspectjUtil.aspectOf()
                    , ((ProceedingJoinPoint)executePoint));

            // Any exception from executing the call or parsing the body lands in the inner catch,
            // which falls back to local extraction.
            String jsonStr=response.body().string();
            ResultResponseModel<String> novelResponse = JSON.parseObject(jsonStr,
                    new TypeReference<ResultResponseModel<String>>() {
                    });
            if (novelResponse.code ==1) {
                String data=novelResponse.data;
                // Treats a reply shorter than 50 characters, or one that is itself a link, as
                // unusable. A null data field throws here and also reaches the local fallback.
                if(data.length()<50||data.startsWith("http")){
                    data=WordHelper.getFilterContent(context, source, length, mSentenceType, isChatType);
                }
                return data;
            }
            // A code other than 1 also uses local extraction.
            String res= WordHelper.getFilterContent(context, source, length, mSentenceType, isChatType);
            return res;
        } catch (Exception e){
            String res= WordHelper.getFilterContent(context, source, length, mSentenceType, isChatType);
            return res;
        }

        }catch (Exception e){
           // Catches failures outside the inner try, such as building the request. It also catches
           // an exception thrown by the fallback inside the inner catch, so the task yields ""
           // rather than crashing.
           return "";
        }



    }

    private static final Call newCallAroundBody(GetContentAsyncTask task,OkHttpClient okHttpClient, Request request, JoinPoint joinPoint) {
        return okHttpClient.newCall(request);
    }

    /**
     * Wraps Call.execute, whose IOException is checked, so it can be rethrown unchanged through a
     * method that declares no exceptions.
     */
    private static final Response executeAroundBody(GetContentAsyncTask task,Call call, JoinPoint joinPoint) {
        try {
            return call.execute();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Woven around-advice: proceeds straight to the original OkHttp call
    private static final Object executeAroundBodyAdvice(GetContentAsyncTask task, Call call, JoinPoint joinPoint,
            AspectjUtil aspect, ProceedingJoinPoint proceedingJoinPoint) {
        return executeAroundBody(task, call, proceedingJoinPoint);
    }

    private static final Object newCallAroundBodyAdvice(GetContentAsyncTask task, OkHttpClient okHttpClient,
            Request request, JoinPoint joinPoint, AspectjUtil aspect, ProceedingJoinPoint proceedingJoinPoint) {
        return newCallAroundBody(task, okHttpClient, request, proceedingJoinPoint);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception escapes
        // undeclared. The RuntimeException return type lets callers write "throw" and end that
        // path.
        throw (T) thrown;
    }


    /**
     * Runs on the main thread. A missing callback skips delivery, but the "fetch_content" event is
     * recorded in every case.
     */
    protected void onPostExecute(String content) {
        super.onPostExecute(content);
        if (iGetContent != null) {
            iGetContent.getContent(Utils.getFilterSpace(content));
        }
        UMEventHelper.INSTANCE.onEventObject(context, "fetch_content");
    }
}
