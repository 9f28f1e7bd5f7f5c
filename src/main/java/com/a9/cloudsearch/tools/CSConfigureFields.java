/*
 * run casts the args handler and fetches the configuration client, and respondToIndexField then
 * chooses between a delete request and a define request that createIndexField builds from the same
 * arguments. Only the define path prints anything: the field options and status returned by the
 * service.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSConfigureFieldsArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSIndexFieldAPIWrapper;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.IndexFieldStatus;

import java.io.IOException;

/**
 * This defines or deletes an index field of a domain.
 *
 */
public class CSConfigureFields extends CSCLTool {

    private static void respondToIndexField(AmazonCloudSearch configService,
            CSConfigureFieldsArgsHandler ah) {

        // The delete flag takes precedence: when it is set, the field options in the arguments are
        // not used and nothing is printed after the request.
        if (ah.isDelete()) {
            CSIndexFieldAPIWrapper.deleteIndexField(configService, ah.getDomainName(), ah.getFieldName());
        } else {
            // Normal updates:
            // run define request using information from command line
            IndexFieldStatus status = CSIndexFieldAPIWrapper.defineIndexField(
                    configService, ah.getDomainName(), CSIndexFieldAPIWrapper.createIndexField(ah));

            // The count is fixed at one because each run defines exactly one field.
            log.info("Updated 1 Index Field: ");
            log.info(CSPrintUtils.indexFieldToString(status.getOptions(), status.getStatus()));
        }

    }

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSConfigureFieldsArgsHandler();
    }

    /**
     * Exceptions from the wrappers are not caught here; main's handlers log them and exit with
     * status 1.
     */
    @Override
    public void run(CSCommandLineArgsHandler ch, CSServiceProvider cs) throws CSCredentialsException, IOException {
        // The command line arguments were already parsed in init
        CSConfigureFieldsArgsHandler ah = (CSConfigureFieldsArgsHandler) ch;
        AmazonCloudSearch configService = cs.getConfigServiceClient();

        respondToIndexField(configService, ah);
    }

}
