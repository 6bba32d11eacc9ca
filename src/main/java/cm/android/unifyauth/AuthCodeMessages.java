/*
 * Holds the JSON keys and result codes that UnifyAuthClient reads from token replies. It also
 * holds a fixed table that maps result codes to user-facing Chinese messages. The table is filled
 * once in the static initializer and is afterwards only read, through getMessage.
 */
package cm.android.unifyauth;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class AuthCodeMessages {

    public static String KEY_RESULT_CODE = "resultCode";
    /**
     * A reply counts as success only when its resultCode equals this value; 103000 itself has no
     * entry in MESSAGES.
     */
    public static int CODE_SUCCESS = 103000;
    public static String KEY_TOKEN = "token";
    /**
     * UnifyAuthClient reports this code when a success reply carries no token.
     */
    public static int CODE_LOGIN_FAILED = 103101;
    public static String KEY_SECURITY_PHONE = "securityphone";

    private static final Map<Integer, String> MESSAGES;

    static {
        // ArrayMap keeps its keys in a sorted array searched by binary search, which suits a small
        // table that is only read.
        MESSAGES = new ArrayMap<>();
        // 统一授权
        MESSAGES.put(101, "无法连接服务器，请确认网络连接正常");
        MESSAGES.put(102, "激活接口传参不正确，参数解析为空1");
        MESSAGES.put(103, "激活码找不到学生");
        MESSAGES.put(301, "学生手机号已注册，请更换手机号");
        MESSAGES.put(104, "设备上发接口 uuid为空错误");
        MESSAGES.put(105, "该企业激活设备数目已达最大值");
        MESSAGES.put(106, "终端IMEI不合法");
        MESSAGES.put(107, "终端IMSI不合法");
        MESSAGES.put(109, "该用户（学生）已激活其他设备；");
        MESSAGES.put(110, "卡非移动卡");
        MESSAGES.put(111, "学生手机号已与其他设备绑定，请更换手机号");
        MESSAGES.put(112, "学生手机号非当前设备绑定号码，请更换手机号");
        MESSAGES.put(113, "绑定信息不能为空，请完成填写");
        MESSAGES.put(114, "家长用户不存在，请先注册家长端");
        MESSAGES.put(115, "家长端已绑定其他学生端错误码");
        MESSAGES.put(116, "学生端已绑定其他家长端错误码");
        MESSAGES.put(10113, "用户不可用");
        MESSAGES.put(12701, "获取用户激活码 用户不存在");
        MESSAGES.put(12702, "获取用户激活码 短信发送失败");
        MESSAGES.put(102101, "未检测到网络，请确认网络连接正常");
        MESSAGES.put(102102, "网络异常，请确认网络连接正常");
        MESSAGES.put(102103, "未连接到数据网络，请关闭WiFi打开数据网络后重试");
        MESSAGES.put(102121, "用户取消登录");
        MESSAGES.put(102223, "数据解析异常，请重新尝试");
        MESSAGES.put(102203, "登录参数异常，请重新尝试");
        MESSAGES.put(102507, "登录请求超时，请重新尝试");

        MESSAGES.put(200002, "手机未插卡，请插卡后登录或者通过短验登录");
        MESSAGES.put(200005, "用户未授权（READ_PHONE_STATE）");
        MESSAGES.put(200010, "登录请求失败，请重新尝试");
        MESSAGES.put(200014, "手机号格式错误");
        MESSAGES.put(200015, "短信验证码格式错误");
        MESSAGES.put(200016, "登录请求失败，请重新尝试");
        MESSAGES.put(200021, "数据解析异常，请重新尝试");
        MESSAGES.put(200022, "网络异常，请确认网络连接正常");
        MESSAGES.put(200023, "登录请求超时，请重新尝试");
        MESSAGES.put(200024, "未连接到数据网络，请关闭WiFi打开数据网络后重试");
        MESSAGES.put(200025, "未知错误一般出现在线程捕获异常，请配合异常打印分析");
        MESSAGES.put(200026, "输入参数错误");
        MESSAGES.put(200027, "未连接到数据网络，请关闭WiFi打开数据网络后重试");
        MESSAGES.put(200028, "网络异常，请确认网络连接正常");
        MESSAGES.put(200031, "登录请求失败，请重新尝试");
        MESSAGES.put(200033, "登录请求失败，请重新尝试");
        MESSAGES.put(200035, "登录请求失败，请重新尝试");
        MESSAGES.put(200036, "登录请求失败，请重新尝试");
        MESSAGES.put(200037, "登录请求失败，请重新尝试");
        MESSAGES.put(200038, "当前仅支持移动手机号，请尝试短验登录");
        MESSAGES.put(200039, "当前仅支持移动手机号，请尝试短验登录");
        MESSAGES.put(200043, "登录请求失败，请重新尝试");
        MESSAGES.put(200050, "登录请求失败，请重新尝试");
        MESSAGES.put(200072, "登录请求失败，请重新尝试");
        MESSAGES.put(200082, "登录请求失败，请重新尝试");
        MESSAGES.put(200083, "登录请求失败，请重新尝试");

        MESSAGES.put(103101, "登录请求失败，请重新尝试");
        MESSAGES.put(103113, "登录请求失败，请重新尝试");
        MESSAGES.put(103119, "appid不存在");
        MESSAGES.put(103133, "sourceid不合法");
        MESSAGES.put(103211, "其他错误");
        MESSAGES.put(103412, "无效的请求");
        MESSAGES.put(103414, "参数校验异常");
        MESSAGES.put(103811, "登录请求失败，请重新尝试");
        MESSAGES.put(104201, "登录请求失败，请重新尝试");
        MESSAGES.put(105018, "登录请求失败，请重新尝试");
        MESSAGES.put(105019, "应用未授权（开发者社区）");
    }

    public static String getMessage(int resultCode) {
        // Returns null for any code not in the table, including CODE_SUCCESS and the -1 that
        // UnifyAuthClient uses when resultCode is missing, so callers need their own fallback
        // text.
        return MESSAGES.get(resultCode);
    }

}
