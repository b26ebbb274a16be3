/*
 * Holds the app's network constants as static strings: names of query parameters shared by
 * requests, names used by single pages, endpoint paths grouped by server controller, and a few
 * absolute base addresses. Most endpoint paths are relative "Controller/action" strings without a
 * leading slash, while URL_DOMAIN ends in one, so joining the two gives exactly one separator.
 * URL_DOMAIN is the only field that is not final, so it can be reassigned while the app runs.
 * URL_GET_DOMAIN_LIST is built from its own fixed address instead of URL_DOMAIN. The class has no
 * methods and no state beyond these fields.
 */
package com.ralnelin.jimihua.api;

/**
 * Every final String here is set from literals, which makes it a compile-time constant that Java
 * copies into each class using it, so editing a value means recompiling those callers; URL_DOMAIN
 * is not final, so it is read from this class every time.
 */
public class ApiUrl {

    /**-----------------------------------公共参数名字-----------------------------------------*/
    public static final String CONKEY        = "YOUR_CONKEY";
    /**
     * The string, not the field name, is the key that is used, so renaming a field changes nothing
     * while editing a literal changes the key.
     */
    public static final String IMEI          = "imei";
    public static final String VERSIONNAME   = "versionName";
    public static final String ATTRIBUTION   = "attribution";
    public static final String TIMESTAMP     = "timestamp";
    public static final String MD5KEY        = "YOUR_MD5KEY";
    public static final String RANDOM        = "random";
    public static final String UID           = "uid";
    public static final String PASS          = "pass";
    /**
     * Key spelling is mixed, with snake_case here against camelCase in VERSIONNAME and
     * VERSIONCODE, so copy each literal rather than deriving it from its field name.
     */
    public static final String M_VER         = "m_ver";
    public static final String S_VER         = "s_ver";
    public static final String VERSIONCODE   = "versionCode";
    /**
     * This is a full absolute address ending in a slash, so a file name can be appended directly,
     * and it does not follow a reassigned URL_DOMAIN.
     */
    public static final String PLUG_URL      = "http://plugins.example/00/plugin/";

    /**----------------------------------单个页面用到的url参数的名字---------------------------------*/
    public static final String MENUID        = "menuid";
    /**
     * "maxmenuid" is its own literal and is not built from MENUID, so changing MENUID leaves this
     * key unchanged.
     */
    public static final String MAXMENUID        = "maxmenuid";
    public static final String MID        = "mid";
    public static final String LID        = "lid";
    public static final String BOOKID        = "bookid";
    public static final String PID        = "pid";
    /**
     * The field names are long but the keys are short, so a request for page 2 with 20 items uses
     * pn=2 and ps=20.
     */
    public static final String PAGENOW        = "pn";
    public static final String PAGESIZE       = "ps";

    /**
     * --------------------------------------Index--------------------------------------
     */
    public static final String URL_INDEX_HOT                = "Index/hot";//首页推荐接口
    /**
     * Paths in this group and the ones below have no leading slash, so URL_DOMAIN + URL_INDEX_HOT
     * gives the domain followed by "Index/hot" with a single slash.
     */
    public static final String URL_INDEX_LAST_PRODUCE_INFO  = "Index/getLastProduceInfo";//首页最近上次编写作品名称
    public static final String URL_INDEX_GET_SHARE          = "Index/getShareUrl";
    /**
     * --------------------------------------用户相关 --------------------------------------
     */
    public static final String URL_REGISTER                      = "User/register"; //注册
    public static final String URL_LOGIN                         = "User/login"; //登录
    public static final String URL_USER_DETAIL                   = "User/userDetail"; //用户详情
    public static final String URL_USER_FIND_PASSWORD            = "User/findPassWord"; //忘记密码
    public static final String URL_GET_CHECKING_CODE             = "User/sendCode"; //获取验证码
    public static final String URL_USER_SIGN_IN                  = "User/signIn";//签到
    public static final String URL_USER_SIGN_MSG                 = "User/getSignMsg";//签到信息
    public static final String URL_USER_SIGN_RANK                = "User/signRank";//签到排行
    public static final String URL_USER_USING_TIME               = "未有接口";//使用时长
    public static final String URL_USER_MODIFICATION_NICKNAME    = "User/editNickName"; //修改用户名
    public static final String URL_USER_MODIFICATION_PASSWORD    = "User/editPassWord"; //修改密码
    public static final String URL_USER_MODIFICATION_FACEIMG     = "User/editFaceImg"; //修改头像
    public static final String URL_USER_MODIFICATION_SEX         = "User/editSex"; //修改性别
    public static final String URL_USER_QQ_LOGIN                 = "User/qqLogin";//QQ登录

    /**
     * --------------------------------------关注相关 --------------------------------------
     */
    public static final String URL_ATTENTION_LIST          = "User/getAttentionList";//获取关注列表
    public static final String URL_ATTENTION_ADD           = "User/attentionAdd";//添加关注
    public static final String URL_ATTENTION_CANCEL        = "User/attentionCancel";//取消关注

    /**
     * --------------------------------------采集相关 --------------------------------------
     */
    public static final String URL_COLLECT_ADD_BOOK         = "Collect/bookCollectAdd";//用户收藏书籍
    public static final String URL_COLLECT_ADD_DATA         = "Collect/dataCollectAdd";//用户收藏内容
    public static final String URL_COLLECT_BOOK_LIST        = "Collect/getBookCollectList";//获取用户收藏的书籍列表
    public static final String URL_COLLECT_DATA_LIST        = "Collect/getDataCollectList";//获取用户收藏的内容列表
    public static final String URL_COLLECT_QUOTES_INFO      = "Collect/getInfoByQuoteIds";//根据引用id获取引用内容
    public static final String URL_COLLECT_UPDATE_DATA      = "Collect/updateDataContent";//用户编辑收藏内容
    public static final String URL_COLLECT_DEL_BOOK         = "Collect/bookCollectDel";//删除收藏书籍

    /**
     * --------------------------------------书籍相关 --------------------------------------
     */

    public static final String URL_GET_BOOK_INFO        = "Book/getBookBaseInfo";//获取书籍基础信息
    /**
     * URL_GETMENU_LIST ("Book/directory") and URL_GET_MENU_LIST ("Menu/getDirectoryList") differ
     * only by one underscore but name different controllers, so check which one a caller means.
     */
    public static final String URL_GETMENU_LIST         = "Book/directory";//获取章节列表
    public static final String URL_BOOK_HISTORY_ADD     = "Book/bookHistoryAdd";//添加阅读历史
    /**
     * URL_BOOK_PUBLISH, URL_IDEA_PUBLISH and URL_MENU_PUBLISH share the same description but go to
     * the Book, Idea and Menu controllers, so they are not interchangeable.
     */
    public static final String URL_BOOK_PUBLISH         = "Book/bookPublish";//编写-作品增加或修改
    public static final String URL_BOOK_CHANGE_COPYRIGHT= "Book/editBookCopyright";//书籍版权修改
    public static final String URL_BOOK_DEL             = "Book/bookDelete";//删除作品
    public static final String URL_BOOK_DETAIL          = "Book/detail";//小说详情

    /**
     * --------------------------------------创意相关 --------------------------------------
     */

    public static final String URL_GET_IDEA_INFO         = "Idea/getIdeaBaseInfo";//获取创意基础信息
    public static final String URL_IDEA_CHANGE_COPYRIGHT = "Idea/editIdeaCopyright";//创意版权修改
    public static final String URL_IDEA_DEL              = "Idea/ideaDelete";//删除创意
    public static final String URL_IDEA_PUBLISH          = "Idea/ideaPublish";//编写-作品增加或修改
    public static final String URL_IDEA_HISTORY_ADD      = "Idea/ideaHistoryAdd";//添加创意历史


    /**
     * --------------------------------------个人图片相关 --------------------------------------
     */
    public static final String URL_PERSONAL_IMAGESLIST          = "Images/personalImagesList";//获取个人图片列表
    public static final String URL_PERSONAL_IMAGES_DEL          = "Images/personalImagesDel";//删除个人图片
    public static final String URL_UPLOAD_IMAGE                 = "Images/uploadImages";//上传图片
    /**
     * Unlike the rest of this group, this path is under the BookInf controller rather than Images.
     */
    public static final String URL_GET_BIG_PIC_SIZE             = "BookInf/ImgSizeWifi";//获取大图尺寸

    /**
     * --------------------------------------我的作品相关 --------------------------------------
     */
    public static final String URL_MY_PRODUCE_NOVEL  = "Book/getBookListByUser";//获取用户发布小说列表
    public static final String URL_MY_PRODUCE_IDEA = "Idea/getIdeaListByUser";//获取创意列表

    /**
     * --------------------------------------我的创作--------------------------------------
     */

    public static final String URL_EXPORT_DATA = "QrExport/exportData";//获取用户数据

    /**
     * --------------------------------------目录相关 --------------------------------------
     */

    public static final String URL_GET_MENU_LIST         = "Menu/getDirectoryList";//获取目录列表
    public static final String URL_MENU_DEL              = "Menu/menuDelete";//删除目录
    public static final String URL_MENU_HISTORY_ADD      = "Menu/menuHistoryAdd";//添加目录历史
    public static final String URL_MENU_PUBLISH          = "Menu/menuPublish";//编写-作品增加或修改

    /**
     * --------------------------------------章节内容相关 --------------------------------------
     */

    public static final String URL_GET_MENU_CONTENT       = "Menu/getContent";//获取章节内容


    /**
     * --------------------------------------评论相关 --------------------------------------
     */
    public static final String URL_COMMENT_LIST         = "Comment/commentList";//获取评论列表
    public static final String URL_COMMENT_ADD          = "Comment/addComment";//添加评论
    /**
     * A reply uses its own action, addChildComment, separate from addComment, so the two constants
     * must not be swapped.
     */
    public static final String URL_COMMENT_REPLY        = "Comment/addChildComment";//评论回复
    public static final String URL_COMMENT_INFO         = "Comment/commentInfo";//获取评论详情

    /**
     * --------------------------------------作品征集相关（创意） --------------------------------------
     */

    public static final String URL_GET_ATTENTION_LIST         = "XXX";//获取全部作品征集列表
    public static final String URL_INFORM                     = "XXX";//链接跳作品征集详情


    /**
     * --------------------------------------反馈 --------------------------------------
     */
    public static final String URL_FEEDBACK_ADD           = "Feedback/feedbackAdd";//添加反馈
    public static final String URL_FEEDBACK_LIST          = "Feedback/feedbackList";//获取反馈列表
    /**
     * The field name keeps the camelCase of the action, replyAlert, instead of the upper-case
     * style used by the other constants.
     */
    public static final String URL_FEEDBACK_replyAlert    = "Feedback/replyAlert";//获取反馈回复提示

    /**
     * --------------------------------------其他接口 --------------------------------------
     */


    public static String URL_DOMAIN = "http://api.example/";//正式服务器
    /**
     * Relative like the others, so it follows whatever URL_DOMAIN holds when the full address is
     * built.
     */
    public static final String URL_UPDATEAPP = "Version/getNewVersion";
    /**
     * "%s" is a String.format placeholder, so String.format(URL_EMOTION, "smile") gives
     * "emotion/smile.png", which is still relative and needs a base address in front.
     */
    public static final String URL_EMOTION = "emotion/%s.png";//表情图片
    /**
     * --------------------------------------使用帮助 -------------------------------------
     */
    public static final String URL_HELP_CENTER = "Index/helpCenter";

    /** 从外网获取域名列表的服务器地址 */
    public static final String GET_DOMAIN_LIST_DOMAIN = "http://domains.example/xuan/index.php";

    /** 从外网获取域名列表的地址 **/
    public static final String URL_GET_DOMAIN_LIST = GET_DOMAIN_LIST_DOMAIN + "?m=ApkDomain&a=getList";

}
