/*
 * Lists the logged-in user's subscribed books at /subscription/mySubscriptions, paged through a
 * PageVo bound from the request and optionally filtered by read state. Unlike the other
 * controllers, it returns the MessageBuilder object itself, so Spring's message conversion writes
 * the JSON instead of a toJSONString call.
 */
package com.sellano.h5server.controller;

import com.github.pagehelper.PageInfo;
import com.sellano.common.MessageBuilder;
import com.sellano.db.entity.MhUserEntity;
import com.sellano.db.model.MySubScriptionModel;
import com.sellano.db.server.IMhBookSubscriptionService;
import com.sellano.db.vo.PageVo;
import com.sellano.h5server.utils.SubjectUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletRequest;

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
@RequestMapping("/subscription")
@Api(value = "BookSubscriptionController", tags = { "书籍订阅信息控制器" })
public class BookSubscriptionController {
    
    private final static Logger logger = LoggerFactory.getLogger(BookSubscriptionController.class);
    
    @Autowired
    private IMhBookSubscriptionService bookSubscriptionService;
    
    @Value("${fdfs.dfsfileaccessprefix}")
    private String dfsfileaccessprefix;
    
    @RequestMapping(value = "/mySubscriptions", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    @ApiImplicitParams({
            @ApiImplicitParam(name = "token", value = "登陆token", paramType = "header", dataType = "String")
    })
    @ApiOperation(value = "我的订阅：获取订阅接口")
    public MessageBuilder<PageInfo<MySubScriptionModel>> mySubscriptions(PageVo vo, @ApiParam(value = "类型tyep:不传参为查询全部，1：已读，0：未读") @RequestParam(value = "type", required = false) Integer type, HttpServletRequest request) {
        logger.info("");
        MessageBuilder<PageInfo<MySubScriptionModel>> builder = new MessageBuilder<PageInfo<MySubScriptionModel>>();
        MhUserEntity user = SubjectUtils.getLoginUser();
        // Paging, the caller's user id and the read-state filter go to queryMySubscriptionList in
        // one call, which returns a PageInfo ready to wrap.
        PageInfo<MySubScriptionModel> list = this.bookSubscriptionService.queryMySubscriptionList(vo, user.getId(), type);
        builder.setData(list);
        builder.setDfsfileaccessprefix(dfsfileaccessprefix);
        // The builder is returned unserialized, and Spring converts it to the declared UTF-8 JSON
        // response.
        return builder;
    }

}
