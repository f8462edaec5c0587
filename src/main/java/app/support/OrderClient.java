/*
 * Sends a billing activation request over HTTP on a background thread and turns the reply into a
 * status message and success flags. Callers build a form-encoded body with clearParams and
 * addParam, then call send, which starts a thread running run. run posts the body, reads the reply
 * when the server answers 200, takes the value after "status=" up to the next carriage return, and
 * maps it to a message in resultMessage, setting the static orderSucceeded and, for two codes,
 * isFree.
 */
package app.support;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.game.ui.MainGame;
import app.game.ui.STA;

public final class OrderClient implements Runnable {
    /**
     * Static, so every instance shares one outcome, and each run overwrites it.
     */
    public static boolean orderSucceeded = false;
    private int responseCode;
    private String resultMessage;
    private String requestBody;
    private String lastResponse;
    public boolean isFree;

    public final void send() {
        new Thread(this).start();
    }

    /**
     * Integer.valueOf throws NumberFormatException for text that is not a decimal integer, such as
     * "13a"; run catches it and falls back to the generic failure message.
     */
    private static int parseCode(String code) {
        Integer value = Integer.valueOf(code);
        return value.intValue();
    }

    public final String getResultMessage() {
        return resultMessage;
    }

    /**
     * requestBody starts null, so clearParams must be called before the first addParam. Pairs are
     * joined with '&': adding a=1 and then b=2 gives "a=1&b=2". Names and values are appended as
     * given, with no encoding.
     */
    public final void addParam(String name, String value) {
        if (!requestBody.equals("")) {
            requestBody = new StringBuffer().append(requestBody).append("&").toString();
        }
        requestBody = new StringBuffer().append(requestBody).append(name).append("=").append(value).toString();
    }

    public final void clearParams() {
        requestBody = "";
    }

    /**
     * Synchronized, so two sends on the same instance run their requests one after the other
     * rather than interleaving on the shared fields.
     */
    public final synchronized void run() {
        resultMessage = "";
        HttpConnection con = null;
        DataOutputStream out = null;
        InputStream in = null;

        try {
            try {
                // 计费平台地址
                String url = new StringBuffer().append("http://10.0.0.172:80").append("/bizcontrol/OrderSingleGame").toString();
                // MIDlet 属性 Billing-URL 指定计费平台地址时用它
                if (STA.instance.getAppProperty("Billing-URL") != null) url = STA.instance.getAppProperty("Billing-URL");
                // 打开连接
                con = (HttpConnection) Connector.open(url);
                con.setRequestMethod(HttpConnection.POST);
                con.setRequestProperty("X-Online-Host", "gmp.i139.cn");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                byte[] postData = requestBody.toString().getBytes();
                // Content-Length is the byte count of the body in the platform default encoding,
                // which is the same byte array written below.
                con.setRequestProperty("Content-Length", Integer.toString(postData.length));

                // 写数据
                out = con.openDataOutputStream();
                out.write(postData);
                out.close();

                responseCode = con.getResponseCode();
                // Any status other than 200 stores "1" as the reply, and an exception anywhere in
                // the exchange stores "2" and sets responseCode to -1. Neither reply contains
                // "status=", so the parsing below throws and the message becomes the generic
                // failure text with that digit.
                if (responseCode == 200) {
                    in = con.openInputStream();
                    int len = (int) con.getLength();
                    // The body is read only when Content-Length is positive; without a length
                    // header getLength returns -1, and the reply stays empty.
                    if (len > 0) {
                        byte[] data = new byte[len];
                        in.read(data);
                        resultMessage = new String(data);
                    }
                } else {
                    resultMessage = "1";
                }
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("error").append(ex.getMessage()).toString());
                responseCode = -1;
                resultMessage = "2";
            }
        } finally {
            try {
                if (con != null) con.close();
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }

        // 保存原始返回值
        lastResponse = resultMessage;

        MainGame main = null;
        try {
            resultMessage.substring(resultMessage.indexOf("hRet=") + 5);
            // Example: a reply containing "status=1300\r\n" yields fflag "1300". If "status=" or a
            // following '\r' is missing, a substring call throws, and the catch below builds the
            // generic failure message from lastResponse.
            String fflag = resultMessage.substring(resultMessage.indexOf("status=") + 7).substring(0, resultMessage.substring(resultMessage.indexOf("status=") + 7).indexOf("\r")).trim();

            // 按状态码设置提示信息
            if (fflag.trim().equals("1300")) {
                isFree = false;
                orderSucceeded = true;
                resultMessage = "您已购买成功，本次激活扣费12元,请继续游戏。（状态码：1300）";
            }
            else if (fflag.trim().equals("1301")) {
                orderSucceeded = true;
                isFree = true;
                resultMessage = "激活成功，本次激活不扣费，请继续游戏。（状态码：1301）";
            }
            else if (fflag.trim().equals("1312")) {
                orderSucceeded = false;
                resultMessage = "用户请求消费业务所属的套餐不存在订购关系（状态码：1312）";
            }
            else if (fflag.trim().equals("1316")) {
                orderSucceeded = false;
                resultMessage = "用户不存在该套餐订购关系（状态码：1316）";
            }
            else if (fflag.trim().equals("115")) {
                orderSucceeded = false;
                resultMessage = "您还没有订购本业务，请先订购（状态码：115）";
            }
            else if (fflag.trim().equals("118")) {
                orderSucceeded = false;
                resultMessage = "您已经订购本业务（状态码：118）";
            }
            else if (fflag.trim().equals("139")) {
                orderSucceeded = false;
                resultMessage = "您的手机号码无法使用本业务（状态码：139）";
            }
            else if (fflag.trim().equals("140")) {
                orderSucceeded = false;
                resultMessage = "您没有点播本业务（状态码：140）";
            }
            else if (fflag.trim().equals("141")) {
                orderSucceeded = false;
                resultMessage = "您的手机号码无法使用本业务（状态码：141）";
            }
            else if (fflag.trim().equals("1832")) {
                orderSucceeded = false;
                resultMessage = "此业务未上线，敬请期待（状态码：1832）";
            }
            else if (fflag.trim().equals("1836")) {
                orderSucceeded = false;
                resultMessage = "此业务代测试（状态码：1836）";
            }
            else if (fflag.trim().equals("1874")) {
                orderSucceeded = false;
                resultMessage = "您的手机号码无法使用本业务（状态码：1874）";
            }
            else if (fflag.trim().equals("1875")) {
                orderSucceeded = false;
                resultMessage = "无法获取您的手机号，请稍候再试（状态码：1875）";
            }
            else if (fflag.trim().equals("1877")) {
                orderSucceeded = false;
                resultMessage = "请使用手机访问（状态码：1877）";
            }
            else if (parseCode(fflag) >= 9000) {
                orderSucceeded = false;
                resultMessage = new StringBuffer().append("系统繁忙,现在无法使用,请您稍后再试（状态码：").append(parseCode(fflag)).append("）").toString();
            }

            //除了以上状态，其他均为激活失败
            else {
                orderSucceeded = false;
                resultMessage = new StringBuffer().append("激活失败（状态码：").append(fflag).append("），请返回重试").toString();
            }

        } catch (Exception e) {
            orderSucceeded = false;
            resultMessage = new StringBuffer().append("激活失败（状态码：").append(lastResponse).append("），请返回重试").toString();
        }

        main.returnToMenu();
    }
}
