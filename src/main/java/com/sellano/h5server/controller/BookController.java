/*
 * Serves the H5 client's book endpoints under /book: four ranked or recommended lists, a filtered
 * search, a book detail page with a share link, a subscription action and a share redirect. The
 * list and search handlers replace a missing page with 1 and a missing pageSize with 10, pass the
 * query to IMhBookService, and put the resulting PageInfo in a MessageBuilder together with the
 * file-access prefix before turning it into a JSON string. detail() builds a link back to this
 * controller's own /book/share endpoint, so the share flow runs from detail to that link to
 * share(), which records the share through the service and then redirects to the configured share
 * page. subscription(bookid) looks up an existing row for the user and book and inserts one only
 * when none is found.
 */
package com.sellano.h5server.controller;

import com.github.pagehelper.PageInfo;
import com.sellano.common.MessageBuilder;
import com.sellano.common.enums.MessageInfoConstant;
import com.sellano.common.exception.AppException;
import com.sellano.db.entity.MhBookSubscriptionEntity;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.server.IMhBookService;
import com.sellano.db.server.IMhBookSubscriptionService;
import com.sellano.db.vo.BookDetailVo;
import com.sellano.db.vo.BookVo;
import com.sellano.h5server.utils.SubjectUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/book")
@Api(value = "BookController", tags = { "书籍信息控制器" })
public class BookController {

    private final static Logger logger = LoggerFactory.getLogger(BookController.class);

    @Autowired
    private IMhBookService bookService;

    @Autowired
    private IMhBookSubscriptionService bookSubscriptionService;

    // Every response in this controller hands this prefix to MessageBuilder beside the data; the
    // handlers never join it to any path themselves.
    @Value("${fdfs.dfsfileaccessprefix}")
    private String dfsfileaccessprefix;

    // Base for the share links built in detail(), which appends "/book/share" directly, so a value
    // ending in "/" produces a double slash.
    @Value("${share.url}")
    private String shareLinkUrl;

    // Redirect target of share(); "?id=...&channel=..." is appended as is, so the configured value
    // should not already carry a query string.
    @Value("${share.page}")
    private String sharePage;

    // Sent unchanged as the channel parameter on every share redirect.
    @Value("${share.channel}")
    private String channel;

    /**
     * 首页人气最旺：热门书籍
     *
     * @param request
     * @param page
     * @param pageSize
     * @return
     */
    @RequestMapping(value = "/hot", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "首页人气最旺：热门书籍")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public Object hot(HttpServletRequest request,
            @ApiParam(value = "性别 1男频 2女频") @RequestParam(value = "sex", required = false) Integer sex,
            @ApiParam(value = "页码 默认为1") @RequestParam(value = "page", required = false) Integer page,
            @ApiParam(value = "分页条数 默认为10") @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        logger.info("获取热门信息");
        // Only page and pageSize get defaults; sex stays null when not sent and is passed to
        // queryHotInfo that way.
        page = page == null ? 1 : page;
        pageSize = pageSize == null ? 10 : pageSize;
        MessageBuilder<PageInfo<BookVo>> builder = new MessageBuilder<PageInfo<BookVo>>();

        PageInfo<BookVo> pageInfo = this.bookService.queryHotInfo(sex, page, pageSize);

        builder.setData(pageInfo);
        // The prefix travels with the data and is not applied to any image path here.
        builder.setDfsfileaccessprefix(dfsfileaccessprefix);

        // The builder is serialized here and the String is returned, so the JSON is whatever
        // toJSONString produces, sent under the declared UTF-8 JSON content type.
        return builder.toJSONString();
    }

    /**
     * 首页本周TOP：TOP书籍
     *
     * @param request
     * @param page
     * @param pageSize
     * @return
     */
    @RequestMapping(value = "/top", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "首页本周TOP：TOP书籍")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public Object tops(HttpServletRequest request,
            @ApiParam(value = "性别 1男频 2女频") @RequestParam(value = "sex", required = false) Integer sex,
            @ApiParam(value = "页码 默认为1") @RequestParam(value = "page", required = false) Integer page,
            @ApiParam(value = "分页条数 默认为10") @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        logger.info("获取top信息");
        page = page == null ? 1 : page;
        pageSize = pageSize == null ? 10 : pageSize;
        MessageBuilder<PageInfo<BookVo>> builder = new MessageBuilder<PageInfo<BookVo>>();

        // Same defaulting and wrapping as hot(); only the service query differs.
        PageInfo<BookVo> pageInfo = this.bookService.queryTopInfo(sex, page, pageSize);

        builder.setData(pageInfo);
        builder.setDfsfileaccessprefix(dfsfileaccessprefix);

        return builder.toJSONString();
    }

    /**
     * 首页底部：猜你喜欢
     *
     * @param request
     * @param page
     * @param pageSize
     * @return
     */
    @RequestMapping(value = "/guess", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "首页底部：猜你喜欢，注意图片使用bannerImg")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public Object guess(HttpServletRequest request,
            @ApiParam(value = "性别 1男频 2女频") @RequestParam(value = "sex", required = false) Integer sex,
            @ApiParam(value = "页码 默认为1") @RequestParam(value = "page", required = false) Integer page,
            @ApiParam(value = "分页条数 默认为10") @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        logger.info("获取猜你喜欢信息");
        page = page == null ? 1 : page;
        pageSize = pageSize == null ? 10 : pageSize;
        MessageBuilder<PageInfo<BookVo>> builder = new MessageBuilder<PageInfo<BookVo>>();

        // The operation description tells clients to use bannerImg as the image for these results.
        PageInfo<BookVo> pageInfo = this.bookService.queryGuessInfo(sex, page, pageSize);

        builder.setData(pageInfo);
        builder.setDfsfileaccessprefix(dfsfileaccessprefix);

        return builder.toJSONString();
    }

    /**
     * 排行：订阅排行书籍
     *
     * @param request
     * @param page
     * @param pageSize
     * @return
     */
    @RequestMapping(value = "/subscription/top", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "排行：订阅排行书籍")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public Object subscription(HttpServletRequest request,
            @ApiParam(value = "页码 默认为1") @RequestParam(value = "page", required = false) Integer page,
            @ApiParam(value = "分页条数 默认为10") @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        logger.info("获取订阅top信息");
        page = page == null ? 1 : page;
        pageSize = pageSize == null ? 10 : pageSize;
        MessageBuilder<PageInfo<BookVo>> builder = new MessageBuilder<PageInfo<BookVo>>();

        // Unlike hot, top and guess, this ranking takes no sex filter.
        PageInfo<BookVo> pageInfo = this.bookService.querySubscriptionTopInfo(page, pageSize);

        builder.setData(pageInfo);
        builder.setDfsfileaccessprefix(dfsfileaccessprefix);

        return builder.toJSONString();
    }

    /**
     * 分类：分类查询
     *
     * @param request
     * @param type 类型 1：最新 2：连载中 3：完结 4：VIP
     * @return
     */
    @RequestMapping(value = "/search", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "分类：分类查询接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public Object search(HttpServletRequest request,
            @ApiParam(value = "页码 默认为1") @RequestParam(value = "page", required = false) Integer page,
            @ApiParam(value = "分页条数 默认为10") @RequestParam(value = "pageSize", required = false) Integer pageSize,
            @ApiParam(value = "书籍类型ID 不传查所有") @RequestParam(value = "typeid", required = false) Long typeid,
            @ApiParam(value = "标签ID 不传查所有") @RequestParam(value = "labelid", required = false) Long labelid,
            @ApiParam(value = "是否已完结 不传查所有 1已经完结 0连载中") @RequestParam(value = "isend", required = false) Integer isend,
            @ApiParam(value = "地区ID 不传查所有") @RequestParam(value = "areaid", required = false) Long areaid,
            @ApiParam(value = "类型编号 type 1：最新 2：连载中 3：完结 4：VIP") @RequestParam(value = "type", required = false) Integer type,
            @ApiParam(value = "查询名称keyword") @RequestParam(value = "keyword", required = false) String keyword) {
        logger.info("书籍查询");
        page = page == null ? 1 : page;
        pageSize = pageSize == null ? 10 : pageSize;
        MessageBuilder<PageInfo<BookVo>> builder = new MessageBuilder<PageInfo<BookVo>>();

        // Each filter that is not sent arrives as null and is passed through unchanged, and
        // keyword is not trimmed, so the service alone decides what a null or blank filter means.
        PageInfo<BookVo> pageInfo = this.bookService.querySearchInfo(type, typeid, labelid, isend, areaid, keyword, page, pageSize);

        builder.setData(pageInfo);
        builder.setDfsfileaccessprefix(dfsfileaccessprefix);

        return builder.toJSONString();
    }

    /**
     * 漫画详情：书籍详情接口
     *
     * @param request
     * @param id
     * @param sort
     * @param page
     * @param pageSize
     * @return
     */
    @RequestMapping(value = "/detail", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "漫画详情：书籍详情接口")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public Object detail(HttpServletRequest request,
            @ApiParam(value = "书籍ID 必填") @RequestParam(value = "id", required = true) Long id,
            @ApiParam(value = "章节排序 ASC升序 DESC降序") @RequestParam(value = "sort", required = true) String sort,
            @ApiParam(value = "页码 默认为1") @RequestParam(value = "page", required = false) Integer page,
            @ApiParam(value = "分页条数 默认为10") @RequestParam(value = "pageSize", required = false) Integer pageSize) {
        logger.info("书籍查询详情");
        MessageBuilder<BookDetailVo> builder = new MessageBuilder<BookDetailVo>();
        // The principal is checked first so that anonymous callers still get the detail:
        // getLoginUser is called only when a principal exists, and userId otherwise stays null.
        Object obj = SecurityUtils.getSubject().getPrincipal();
        Long userId = null;
        if (null != obj) {
            MhUserEntity user = SubjectUtils.getLoginUser();
            userId = user.getId();
        }
        page = page == null ? 1 : page;
        // The default page size here is 1000 rather than 10, so the chapter list of a book
        // normally comes back in a single page.
        pageSize = pageSize == null ? 1000 : pageSize;
        // sort is required and passed as the raw string; the parameter description expects ASC or
        // DESC.
        BookDetailVo detail = this.bookService.queryDetailInfo(id, sort, userId, page, pageSize);
        System.out.println(detail.getList().size());
        // 拼装分享链接
        String shareUrl = shareLinkUrl + "/book/share";
        // The query string is built step by step: with base B, user 42 and book 7 the result is
        // B/book/share?u=42&bid=7, and for an anonymous caller it is B/book/share?bid=7.
        StringBuffer url = new StringBuffer(shareUrl);
        url.append("?");
        // The u parameter is added only for logged-in callers; bid always comes last, so the URL
        // never ends with a stray "&".
        if (userId != null) {
            url.append("u=").append(userId).append("&");
        }
        url.append("bid=").append(id);
        detail.setShareUrl(url.toString());

        builder.setData(detail);
        builder.setDfsfileaccessprefix(dfsfileaccessprefix);

        return builder.toJSONString();
    }

    /**
     * 漫画详情：书籍订阅，需要登录状态
     *
     * @param request
     * @param bookid
     * @return
     */
    @RequestMapping(value = "/subscription", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "漫画详情：书籍订阅(用户必须登录状态才能进行操作)")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public Object subscription(HttpServletRequest request,
            @ApiParam(value = "书籍ID 必填") @RequestParam(value = "bookid", required = true) Long bookid) {
        logger.info("书籍订阅");
        // Login is enforced inside the method: a null user ends the request with AppException
        // USER_IS_NO_LOGIN before anything is read or written.
        MhUserEntity user = SubjectUtils.getLoginUser();
        if (null == user) {
            throw new AppException(MessageInfoConstant.USER_IS_NO_LOGIN);
        }

        // One entity serves first as the lookup filter and then as the row to insert; createTime
        // is set only after the lookup, so the lookup entity carries just bookId and userId.
        MhBookSubscriptionEntity subscription = new MhBookSubscriptionEntity();
        subscription.setBookId(bookid);
        subscription.setUserId(user.getId());
        List<MhBookSubscriptionEntity> list = this.bookSubscriptionService.queryAll(subscription);
        // A row is inserted only when the lookup finds nothing, so repeating the call returns the
        // same ok message without adding a second row.
        if (null == list || list.size() <= 0) {
            subscription.setCreateTime(new Date());
            this.bookSubscriptionService.insertSelective(subscription);
        }

        // The ok message is returned as built by MessageBuilder, with no data.
        return MessageBuilder.okMessage();
    }

    /**
     * 分享页
     *
     * @param response
     * @param u
     * @param bid
     * @throws Exception
     */
    @RequestMapping(value = "/share", produces = "application/json;charset=UTF-8", method = { RequestMethod.POST, RequestMethod.GET })
    @ApiOperation(value = "漫画详情：分享页(前端提供一个跳转页给我，现在是直接跳百度)")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String"),
    })
    public void share(HttpServletRequest request, HttpServletResponse response,
            @ApiParam(value = "用户ID 必填") @RequestParam(value = "u", required = false) Long u,
            @ApiParam(value = "书籍ID 必填") @RequestParam(value = "bid", required = true) Long bid) throws Exception {
        logger.info("分享链接");
        // u may be null because links built for anonymous callers carry no u, so the service is
        // called with a null user id in that case.
        this.bookService.share(u, bid);

        // The response is a redirect instead of a JSON body: with share page P, bid 7 and channel
        // C the browser is sent to P?id=7&channel=C.
        response.sendRedirect(sharePage + "?id=" + bid + "&channel=" + channel);
    }

}
