/*
 * Defines or deletes a single index field on a domain. run only fetches the config client and
 * passes it to respondToIndexField. That method either deletes the field named in the arguments,
 * or builds one from the arguments, sends it and logs the options and status the service returns.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearchv2.arghandling.CSConfigureFieldsArgsHandler;
import com.a9.cloudsearchv2.utils.CSIndexFieldAPIWrapper;
import com.a9.cloudsearchv2.utils.CSPrintUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.IndexFieldStatus;

import java.io.IOException;

/**
 * This is the class defining the configure fields command
 *
 */
public class CSConfigureFields extends CSCLTool {

    /**
     * The delete path logs nothing here; the define path logs the field as returned in the
     * service's response rather than as built locally.
     */
    private static void respondToIndexField( AmazonCloudSearch configService, CSConfigureFieldsArgsHandler ah ) {
        if( ah.isDelete() ) {
            CSIndexFieldAPIWrapper.deleteIndexField( configService, ah.getDomainName(), ah.getFieldName() );
        } else {
            IndexFieldStatus status = CSIndexFieldAPIWrapper.defineIndexField( configService, ah.getDomainName(), CSIndexFieldAPIWrapper.createIndexField(ah) );
            log.info( "Updated 1 Index Field: " );
            // Options and status both come from the service response, so the log shows the state
            // the service reports.
            log.info( CSPrintUtils.indexFieldToString( status.getOptions(), status.getStatus() ) );
        }
    }

    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSConfigureFieldsArgsHandler();
    }

    public void run(CSCommandLineArgsHandler ch, CSServicev2Provider cs) throws CSCredentialsException, IOException {
        CSConfigureFieldsArgsHandler ah = (CSConfigureFieldsArgsHandler) ch;
        AmazonCloudSearch configService = cs.getConfigServiceClient();

        respondToIndexField( configService, ah );
    }
}
