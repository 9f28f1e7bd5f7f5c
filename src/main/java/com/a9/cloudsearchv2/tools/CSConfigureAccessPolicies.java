/*
 * Changes or shows the access policy of a search domain. run picks one mode: an update built from
 * command-line allow, deny and delete rules, a printout of the active policy, or a policy document
 * read from a file. Both change paths build a policy document and compare it with the domain's
 * current policy through CSAccessPolicyWrapper. They then hand off to respondToPolicyUpdate, which
 * prints the document and sends it only when it differs and the user forces or confirms. When a
 * policy was sent, printUpdateFooter describes the domain again to say whether indexing must run
 * before the change takes effect.
 */
package com.a9.cloudsearchv2.tools;

import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.access.util.TagNames;
import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSInvalidArgumentException;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.a9.cloudsearch.exception.CSPolicyException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearchv2.arghandling.CSConfigureAccessPoliciesArgsHandler;
import com.a9.cloudsearchv2.utils.CSAccessPolicyWrapper;
import com.a9.cloudsearchv2.utils.CSDomainAPIWrapper;
import com.a9.cloudsearchv2.utils.CSPrintUtils;
import com.a9.cloudsearchv2.utils.CSServicev2Provider;
import com.amazonaws.services.cloudsearchv2.AmazonCloudSearch;
import com.amazonaws.services.cloudsearchv2.model.DomainStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CSConfigureAccessPolicies extends CSCLTool {
    
    /**
     * Print summary from domain description after access policy update.
     */
    private static void printUpdateFooter(AmazonCloudSearch configService, String domainName ) throws CSUnexpectedResultException {
        
        // Called only after an update was sent; a fresh describe call supplies the
        // requiresIndexDocuments flag that chooses which of the two messages is logged.
        DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest( configService, domainName );
        boolean needsIndexing = status.getRequiresIndexDocuments();
        
        if( needsIndexing ) 
            log.info("Your domain requires indexing. The access policy update will not take effect until indexing is complete. To start indexing, run cs-index-documents");
        else
            log.info("Your access policy update may take a few minutes to complete and its state will change to Active when complete. To check the state, use cs-configure-access-policies --retrieve");
    }

    /**
     * Rewrites in place every entry whose standard form from IpFormatter differs from the given
     * text, logging both forms; entries already in standard form stay as they are. A
     * CSInvalidArgumentException from IpFormatter stops the loop and propagates, leaving any
     * earlier entries already rewritten.
     */
    private static void canonicalizeIps(String[] ipList) throws CSInvalidArgumentException {
        for( int i = 0; i < ipList.length; i++ ) {
            final String ip = ipList[i];
            final IpFormatter formatter = IpFormatter.parse( ip );
            if( !formatter.toString().equals( ip ) ) {
                ipList[i] = formatter.toString();
                log.warn( "Standardizing ip: " + ip + "; using: " + formatter.toString() );
            }
        }
    }
    
    /**
     * Builds the new policy from the allow, deny and delete lists and returns true only if a
     * changed policy was actually sent.
     */
    private static boolean respondToUpdate( AmazonCloudSearch configService,  CSConfigureAccessPoliciesArgsHandler ah ) throws CSUnexpectedResultException, 
        CSInvalidArgumentException, CSPolicyException, IOException, CSInvalidTypeException {
        
        //Make sure we have permission to send the access policy and make a call to retrieve the current policies
        DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest( configService, ah.getDomainName() );
        // The wrapper is built for the same domain whose status was just fetched; that status
        // supplies the ARN used as the resource of every statement below.
        CSAccessPolicyWrapper apWrapper = new CSAccessPolicyWrapper( configService, ah.getDomainName() );
        
        //Loop through each service that we want to set permissions for
        if (ah.getServices() != null) 
        {
            for (String service : ah.getServices()) 
            {
                String resource = status.getARN();
                // The principal set is always the single wildcard tag, so statements built here
                // differ only by action and IP list.
                Set<String> principals = new HashSet<String>(Arrays.asList(TagNames.WildCard.tagName()));
                // Each service name becomes its own action, for example "search" gives
                // "cloudsearch:search", so the same IP lists are applied once per service.
                String action = "cloudsearch:" + service;
                
                //Add any allow statements  
                String[] allows = ah.getAllows();
                // Null or empty lists are skipped; canonicalization happens before the wrapper
                // sees the addresses, so the statements receive standard forms.
                if (allows != null && allows.length > 0) 
                {
                    canonicalizeIps( allows );
                    apWrapper.allow(resource, principals, action, Arrays.asList(allows));
                }
                
                //Add any deny statements 
                String[] denys = ah.getDenys();
                if (denys != null && denys.length > 0) 
                {
                    canonicalizeIps( denys );
                    apWrapper.deny(resource, principals, action, Arrays.asList(denys));
                }
                
                //Delete any denys/allows 
                String[] deletes = ah.getDeletes();
                // Deletes run after allows and denies for the same service and, unlike them, are
                // given no principal set.
                if (deletes != null && deletes.length > 0) 
                {
                    canonicalizeIps( deletes );
                    apWrapper.delete(resource, action, Arrays.asList(deletes));
                }
            }
        }
        
        // The generated document is what gets printed and possibly sent; hasPolicyChanged decides
        // whether sending is offered at all.
        String policyDocument = apWrapper.generate();
        boolean hasPolicyChanged = !apWrapper.isIdenticalPolicy();
        
        return respondToPolicyUpdate( hasPolicyChanged, ah, configService, policyDocument );
    }
    
    /**
     * Configure access policy from a policy file.
     */
    private static boolean respondToPolicyFile( AmazonCloudSearch configService, CSConfigureAccessPoliciesArgsHandler ah ) throws 
            CSInvalidTypeException, CSUnexpectedResultException {
        
        try {
            FileInputStream fis = new FileInputStream( new File(ah.getPolicyFile()) );
            // Reads the whole policy file into one string before any service call is made.
            String policyDocument = StreamToStringUtil.streamToString(fis);
            // Its result is not used here; the call is made before the wrapper is built, as in
            // respondToUpdate.
            CSDomainAPIWrapper.runDescribeDomainsRequest( configService, ah.getDomainName() );
            CSAccessPolicyWrapper apWrapper = new CSAccessPolicyWrapper( configService, ah.getDomainName() );
            // Unlike respondToUpdate, the file's text is passed in explicitly for comparison with
            // the current policy.
            boolean hasPolicyChanged = !apWrapper.isIdenticalPolicy( policyDocument );
            
            return respondToPolicyUpdate( hasPolicyChanged, ah, configService, policyDocument );
        } catch( IOException e ) {
            // Any IOException raised in the try, including one from the confirmation prompt in
            // respondToPolicyUpdate, surfaces as an IllegalArgumentException, which main reports
            // through its general Throwable handler.
            throw new IllegalArgumentException( "IO Error opening the policy document: " + ah.getPolicyFile(), e );
        }
    }
    
    /**
     * Always logs the candidate document and returns true only when the policy differs and the
     * update is forced or confirmed, in which case it has been sent; false makes the caller skip
     * the footer.
     */
    private static boolean respondToPolicyUpdate( boolean hasPolicyChanged, CSConfigureAccessPoliciesArgsHandler ah, 
            AmazonCloudSearch configService, String policyDocument ) throws IOException {
        log.info("");
        log.info("[" + ah.getDomainName() + "] Updating access policy:");
        log.info("");
        log.info(policyDocument);

        boolean doUpdate = false;
        if (hasPolicyChanged) 
        {
            //If forced then send the policy, otherwise ask for confirmation
            doUpdate = ah.isForceUpdate();
            // Without the force flag the user is prompted; any answer that confirmAction does not
            // accept leaves doUpdate false, and nothing is sent.
            if (!doUpdate) 
            {
                doUpdate = CSCommonUtils.confirmAction("Really update access policies for " + ah.getPrintableDomainName() + " y/N: "); 
            }

            if( doUpdate ) {
                CSDomainAPIWrapper.sendAccessPolicy(configService, ah.getDomainName(), policyDocument);
            }
        } 
        else 
        {
            // On this path nothing is sent and false is returned.
            log.info("");
            log.info("Your access policy update is logically equivalent to your current access policy.");
        }
        return doUpdate;
    }

    protected CSCommandLineArgsHandler getArgsHandler()
    {
        return new CSConfigureAccessPoliciesArgsHandler();
    }

    @Override
    public void run( CSCommandLineArgsHandler ch, CSServicev2Provider sp ) throws CSCredentialsException, IOException, 
            CSInvalidArgumentException, CSInvalidTypeException, CSUnexpectedResultException, CSPolicyException {
        
        // The cast holds because getArgsHandler returns this handler type and main passes that
        // same object to run.
        CSConfigureAccessPoliciesArgsHandler ah = (CSConfigureAccessPoliciesArgsHandler) ch;
        AmazonCloudSearch configService = sp.getConfigServiceClient();
        
        String domainName = ah.getDomainName();
        
        //Update the policy from the arguments, print the active policy, or apply a policy file
        if( ah.isUpdate() ) {
            log.info( "=========================" );
            
            if( respondToUpdate(configService, ah) )
                printUpdateFooter(configService, domainName);
        } 
        else if( ah.isRetrievePolicy() ) {
            log.info( "=========================" );
            log.info( "Retrieving active policy document for " + ah.getPrintableDomainName() );
            CSPrintUtils.printAccessDetails( configService, domainName );
        }
        else if( ah.getPolicyFile() != null ) {
            log.info( "=========================" );
            log.info( "Configuring domain access for " + ah.getPrintableDomainName() );
            
            // The footer is printed only when the policy was actually sent.
            if( respondToPolicyFile(configService, ah) )
                printUpdateFooter(configService, domainName);
        }
    }

}
