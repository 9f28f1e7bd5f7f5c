/*
 * Creates or deletes one expression on a domain. With the delete flag, the field-name argument
 * names the expression to remove. Otherwise CSExpressionAPIWrapper.createExpression builds the
 * expression from the parsed arguments and defineExpression sends it.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearchv2.arghandling.CSConfigureExpressionsArgsHandler;
import com.a9.cloudsearchv2.utils.CSExpressionAPIWrapper;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;

import java.io.IOException;

public class CSConfigureExpressions extends CSCLTool {

    @Override
    protected CSCommandLineArgsHandler getArgsHandler( ) {
        return new CSConfigureExpressionsArgsHandler();
    }

    @Override
    public void run( CSCommandLineArgsHandler ch, CSServicev2Provider cs ) throws CSCredentialsException, IOException {

        CSConfigureExpressionsArgsHandler ah = (CSConfigureExpressionsArgsHandler) ch;
        AmazonCloudSearch configService = cs.getConfigServiceClient();
        
        if( ah.isDelete() ) {
            // The field-name argument serves as the expression name for deletion.
            CSExpressionAPIWrapper.deleteExpression( configService, ah.getDomainName(), ah.getFieldName() );
        } else {
            CSExpressionAPIWrapper.defineExpression(configService, ah.getDomainName(), CSExpressionAPIWrapper.createExpression( ah ) );
        }
    }
}
