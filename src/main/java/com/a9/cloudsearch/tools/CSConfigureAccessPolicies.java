/*
 * Controls access to a domain's services by building or loading an access policy document and
 * sending it through the configuration client. run picks one of three modes: a partial update from
 * allow, deny and delete IP lists applied to each named service, a retrieval that prints the
 * active policy, or a full replacement read from a policy file. Both update paths end in
 * respondToPolicyUpdate, which prints the document, sends nothing when it matches the current
 * policy, and otherwise asks for confirmation unless the update is forced. The footer is printed
 * only when a request was actually sent.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.arghandling.CSConfigureAccessPoliciesArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSInvalidArgumentException;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.a9.cloudsearch.exception.CSPolicyException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.service.util.ArnHelper;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSAccessPolicyWrapper;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearch.utils.CSDomainAPIWrapper;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.a9.cloudsearch.utils.CSServiceProvider;
import com.amazonaws.services.cloudsearch.AmazonCloudSearch;
import com.amazonaws.services.cloudsearch.model.DomainStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class CSConfigureAccessPolicies extends CSCLTool {

    /**
     * Describes the domain again after the policy was sent, so the hint matches the domain's
     * current state: if indexing is still required the new policy waits for it, otherwise the user
     * is told how to watch the state.
     */
    private static void printUpdateFooter(AmazonCloudSearch configService, String domainName)
            throws CSUnexpectedResultException {
        DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest(
                configService, domainName);

        if (status.getRequiresIndexDocuments()) {
            log.info("Your domain requires indexing. The access policy update will not take effect "
                    + "until indexing is complete. To start indexing, run cs-index-documents");
        } else {
            log.info("Your access policy update may take a few minutes to complete and its "
                    + "state will change to Active when complete. To check the state, "
                    + "use cs-configure-access-policies --retrieve");
        }
    }

    /**
     * Replaces entries of the given array in place, so the caller's array afterwards holds the
     * standardized text that is handed to the policy wrapper; an exception from parsing stops the
     * update before any policy is generated or sent.
     */
    private static void canonicalizeIps(String[] ipList) throws CSInvalidArgumentException {
        // Beautify CIDRs before storing them in the policy document.
        for (int i = 0; i < ipList.length; i++) {
            String ip = ipList[i];
            IpFormatter formatter = IpFormatter.parse(ip);
            // Only entries whose formatted text differs are replaced and warned about, so input
            // already in standard form passes silently.
            if (!formatter.toString().equals(ip)) {
                ipList[i] = formatter.toString();
                log.warn("Standardizing ip: " + ip + "; using: " + formatter.toString());
            }
        }
    }

    /**
     * Adds the allow, deny and delete rules for every requested service to one wrapper and then
     * generates a single document covering all of them; with no services given, no rules are added
     * before generate is called.
     */
    private static boolean respondToUpdate(AmazonCloudSearch configService, CSConfigureAccessPoliciesArgsHandler ah)
            throws CSUnexpectedResultException,
            CSInvalidArgumentException, CSPolicyException, IOException, CSInvalidTypeException {
        // Validate domain
        DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest(
                configService, ah.getDomainName());

        // Initialize AccessPolicyWrapper
        CSAccessPolicyWrapper apWrapper = new CSAccessPolicyWrapper(configService, ah.getDomainName());
        // Loop over services specified, translate to arns, submit allow/deny/delete request
        if (ah.getServices() != null) {
            for (String service : ah.getServices()) {
                // valueOf needs the argument to match an ArnHelper.Service constant name exactly;
                // otherwise it throws IllegalArgumentException, which main logs as an unexpected
                // error and exits with status 1.
                String resource = CSDomainAPIWrapper.getArnForService(status, ArnHelper.Service.valueOf(service));
                // This domain knows it is * (all actions) and can't be altered
                final String action = "*";
                // Parse up the CIDR ranges / IPs specified
                String[] allows = ah.getAllows();
                // Each list is optional, and a null or empty list adds no rule; for each service
                // the lists are applied in the order allow, deny, delete.
                if (allows != null && allows.length > 0) {
                    canonicalizeIps(allows);
                    apWrapper.allow(resource, action, Arrays.asList(allows));
                }
                String[] denys = ah.getDenys();
                if (denys != null && denys.length > 0) {
                    canonicalizeIps(denys);
                    apWrapper.deny(resource, action, Arrays.asList(denys));
                }
                String[] deletes = ah.getDeletes();
                if (deletes != null && deletes.length > 0) {
                    canonicalizeIps(deletes);
                    apWrapper.delete(resource, action, Arrays.asList(deletes));
                }
            }
        }

        String policyDocument = apWrapper.generate();
        // This flag alone decides whether anything can be sent; a document equal to the current
        // one is still printed but not submitted.
        boolean hasPolicyChanged = !apWrapper.isIdenticalPolicy();

        // The user can specify any combination of partial updates. Either they want to update and they have a change
        // which needs processing, or the policy didn't change.
        return respondToPolicyUpdate(hasPolicyChanged, ah, configService, policyDocument);
    }

    /**
     * Sends the file's document exactly as written; unlike the command-line path, no IP
     * standardization or per-service rules are applied.
     */
    private static boolean respondToPolicyFile(AmazonCloudSearch configService,
            CSConfigureAccessPoliciesArgsHandler ah) throws CSInvalidTypeException, CSUnexpectedResultException {
        try {
            FileInputStream fis = new FileInputStream(new File(ah.getPolicyFile()));
            String policyDocument = StreamToStringUtil.streamToString(fis);

            // Validate domain
            CSDomainAPIWrapper.runDescribeDomainsRequest(configService, ah.getDomainName());

            // Initialize AccessPolicyWrapper
            CSAccessPolicyWrapper apWrapper = new CSAccessPolicyWrapper(configService, ah.getDomainName());
            // Compare the policy document with the current one; the user's policy file is not modified.
            boolean hasPolicyChanged = !apWrapper.isIdenticalPolicy(policyDocument);

            return respondToPolicyUpdate(hasPolicyChanged, ah, configService, policyDocument);
        } catch (IOException e) {
            // A missing or unreadable file becomes an unchecked exception, which main's generic
            // handler logs with its stack trace before exiting with status 1.
            throw new IllegalArgumentException("IO Error opening the policy document: " + ah.getPolicyFile(), e);
        }
    }

    /**
     * Return true if an actual update request was submitted due to the policy change and user's response.
     */
    private static boolean respondToPolicyUpdate(boolean hasPolicyChanged,
            CSConfigureAccessPoliciesArgsHandler ah,
            AmazonCloudSearch configService,
            String policyDocument)
            throws IOException {
        // The proposed document is always printed first, even when nothing will be sent, so the
        // user sees it before the confirmation prompt.
        log.info("");
        log.info("[" + ah.getDomainName() + "] Updating access policy:");
        log.info("");
        log.info(policyDocument);
        boolean doUpdate = false;
        if (hasPolicyChanged) {
            // A forced update skips the prompt; any answer that confirmAction does not accept
            // leaves doUpdate false, so nothing is sent.
            doUpdate = ah.isForceUpdate();
            if (!doUpdate) {
                // Update not forced. Let's ask the user.
                doUpdate = CSCommonUtils.confirmAction("Really update access policies for "
                        + ah.getPrintableDomainName() + " y/N: ");
            }
            if (doUpdate) {
                CSDomainAPIWrapper.sendAccessPolicy(configService, ah.getDomainName(), policyDocument);
            }
        } else {
            // The new policy is equivalent to the current one, so nothing is sent.
            log.info("");
            log.info("Your access policy update is logically equivalent to your current access policy.");
        }
        // True only when the policy changed and the user forced or confirmed the update, which is
        // exactly when sendAccessPolicy ran; run uses this to decide whether to print the footer.
        return doUpdate;
    }

    @Override
    protected CSCommandLineArgsHandler getArgsHandler() {
        return new CSConfigureAccessPoliciesArgsHandler();
    }

    @Override
    public void run(CSCommandLineArgsHandler ah, CSServiceProvider sp) throws CSCredentialsException, IOException,
            CSInvalidArgumentException, CSInvalidTypeException, CSUnexpectedResultException, CSPolicyException {
        CSConfigureAccessPoliciesArgsHandler ch = (CSConfigureAccessPoliciesArgsHandler) ah;
        AmazonCloudSearch configService = sp.getConfigServiceClient();
        String domainName = ch.getDomainName();

        // Modes are checked in a fixed order, so an update wins over retrieve and retrieve wins
        // over a policy file; if none is set, run does nothing and main exits with status 0.
        if (ch.isUpdate()) {
            log.info("=========================");
            // Handle when updating access rules from command line parameters
            if (respondToUpdate(configService, ch)) {
                printUpdateFooter(configService, domainName);
            }
        } else if (ch.isRetrievePolicy()) {
            // Handle when requesting status / info (no updates requested)
            log.info("=========================");
            log.info("Retrieving active policy document for " + ch.getPrintableDomainName());
            CSPrintUtils.printAccessDetails(configService, domainName);
        } else if (ch.getPolicyFile() != null) {
            // Handle updating access rules from a configuration file
            log.info("=========================");
            log.info("Configuring domain access for " + ch.getPrintableDomainName());
            if (respondToPolicyFile(configService, ch)) {
                printUpdateFooter(configService, domainName);
            }
        }
    }
}
