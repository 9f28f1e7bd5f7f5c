/*
 * Static calls on a caller-supplied 2013 configuration client that list, define and delete a
 * domain's expressions. createExpression builds the Expression that defineExpression sends. Define
 * and delete each log a line after the call returns, followed by the returned status formatted by
 * CSPrintUtils. A failing call therefore logs nothing, and its exception goes to the caller.
 */
package com.a9.cloudsearchv2.utils;

import com.a9.cloudsearchv2.arghandling.CSConfigureExpressionsArgsHandler;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DefineExpressionRequest;
import com.amazonaws.services.cloudsearchv2.model.DefineExpressionResult;
import com.amazonaws.services.cloudsearchv2.model.DeleteExpressionRequest;
import com.amazonaws.services.cloudsearchv2.model.DescribeExpressionsRequest;
import com.amazonaws.services.cloudsearchv2.model.Expression;
import com.amazonaws.services.cloudsearchv2.model.ExpressionStatus;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wrapper for the expression calls of the 2013 configuration API. Service errors reach the caller unchanged.
 */
public class CSExpressionAPIWrapper {

    private static final Logger log = Logger.getLogger(CSExpressionAPIWrapper.class);

    public static List<ExpressionStatus> getExpressionList(AmazonCloudSearch configService, String domainName) {
        DescribeExpressionsRequest req = new DescribeExpressionsRequest();
        req.setDomainName(domainName);
        // The expressions come back as the service listed them, with no filtering.
        return configService.describeExpressions(req).getExpressions();
    }

    /**
     * Adds the expression, or replaces one of the same name, and logs the status the service returns.
     */
    public static void defineExpression(AmazonCloudSearch configService, String domainName, Expression expr) {
        DefineExpressionRequest req = new DefineExpressionRequest();
        req.setDomainName(domainName);
        req.setExpression(expr);
        // The request is sent before anything is logged, so the "Updated" lines appear only on
        // success.
        DefineExpressionResult result = configService.defineExpression(req);
        log.info("Updated 1 Expression:");
        log.info(CSPrintUtils.expressionStatusToString(result.getExpression()));
    }

    public static void deleteExpression(AmazonCloudSearch configService, String domainName, String exprName) {
        DeleteExpressionRequest req = new DeleteExpressionRequest();
        req.setDomainName(domainName);
        req.setExpressionName(exprName);
        // The status taken from the delete response may be null, which is why it is checked before
        // printing.
        ExpressionStatus status = configService.deleteExpression(req).getExpression();
        log.info("Deleted Expression");
        // Without this guard, a null status would be passed to the formatter. With the guard, only
        // the "Deleted Expression" line is logged.
        if (status != null) {
            log.info(CSPrintUtils.expressionStatusToString(status));
        }
    }

    /**
     * The expression name comes from --name and its value from --expression, passed on unchecked.
     */
    public static Expression createExpression(CSConfigureExpressionsArgsHandler ah) {
        // The name is taken from the handler's getFieldName.
        return new Expression().withExpressionName(ah.getFieldName()).withExpressionValue(ah.getExpression());
    }
}
