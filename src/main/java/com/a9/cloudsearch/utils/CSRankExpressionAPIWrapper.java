package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.arghandling.CSConfigureRankingArgsHandler;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.DefineRankExpressionRequest;
import com.amazonaws.services.cloudsearch.model.DefineRankExpressionResult;
import com.amazonaws.services.cloudsearch.model.DeleteRankExpressionRequest;
import com.amazonaws.services.cloudsearch.model.DeleteRankExpressionResult;
import com.amazonaws.services.cloudsearch.model.DescribeRankExpressionsRequest;
import com.amazonaws.services.cloudsearch.model.DescribeRankExpressionsResult;
import com.amazonaws.services.cloudsearch.model.NamedRankExpression;
import com.amazonaws.services.cloudsearch.model.RankExpressionStatus;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wrapper class for CloudSearch Rank Expression API calls
 */
public class CSRankExpressionAPIWrapper {
    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(CSRankExpressionAPIWrapper.class);

    /**
     * Fetches and returns a list of the rank expressions.
     *
     * @param configService Amazon CloudSearch Config Service Client
     * @param domainName    Cloud Search domain name
     * @return List of RankExpressionStatus
     */

    public static List<RankExpressionStatus> getRankExpressionList(final AmazonCloudSearch configService, final String domainName) {

        // One describe call with no handling here; service errors reach the caller unchanged.
        final DescribeRankExpressionsRequest cfReq = new DescribeRankExpressionsRequest();

        cfReq.setDomainName(domainName);

        final DescribeRankExpressionsResult cfRes = configService.describeRankExpressions(cfReq);

        return cfRes.getRankExpressions();

    }

    /**
     * Calls the CloudSearch API to define a ranking expression.
     *
     * @param configService Amazon CloudSearch Config Service Client
     * @param domainName    Cloud Search domain name
     * @param expr          Rank expression representation
     */
    public static void defineRankExpression(final AmazonCloudSearch configService, final String domainName, final NamedRankExpression expr) {

        final DefineRankExpressionRequest req = new DefineRankExpressionRequest();
        req.setDomainName(domainName);
        req.setRankExpression(expr);

        // The service's answer is printed with the same column layout as the domain listing.
        final DefineRankExpressionResult result = configService.defineRankExpression(req);

        // This message is the same whether the name was new or already defined; the code does not
        // tell the two apart.
        log.info("Updated 1 Rank Expression:");
        log.info(CSPrintUtils.rankExprStatusToString(result.getRankExpression()));

    }

    /**
     * Calls the CloudSearch API to delete an rank expression.
     *
     * @param configService Amazon CloudSearch Config Service Client
     * @param domainName    Cloud Search domain name
     * @param exprName      Name of the rank expression to delete
     */
    public static void deleteRankExpression(final AmazonCloudSearch configService, final String domainName, final String exprName) {

        final DeleteRankExpressionRequest req = new DeleteRankExpressionRequest();
        req.setDomainName(domainName);
        req.setRankName(exprName);

        final DeleteRankExpressionResult res = configService.deleteRankExpression(req);

        final RankExpressionStatus status = res.getRankExpression();

        // The deletion message always prints. The status line follows only when the service
        // returned one.
        log.info("Deleted Rank Expression");

        if (status != null) {
            log.info(CSPrintUtils.rankExprStatusToString(status));
        }

    }

    /**
     * Generate a CloudSearch rank expression represention based on the command line arguments
     *
     * @param ah CloudSearch Rank Expression Argument Handler
     * @return a rank expression
     */
    public static NamedRankExpression createRankExpression(final CSConfigureRankingArgsHandler ah) {

        // The rank name comes from the handler's field-name getter. The expression text is passed
        // on without any checking here.
        return new NamedRankExpression()
                .withRankName(ah.getFieldName())
                .withRankExpression(ah.getExpression());
    }

}
