/*
 * Parses and checks the extra arguments of the access-policy command: addOptions registers its
 * options on the base handler, parse copies their values into fields, and validate enforces the
 * combinations the command accepts. Calls must come in that order, because parse reads the parsed
 * command line and validate reads fields that parse filled, such as the IP arrays and the policy
 * file. Along the way, the word all becomes the catch-all CIDR block for IP options and the full
 * service list for --service.
 */
package com.a9.cloudsearchv2.arghandling;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearchv2.service.util.AccessPolicyHelper;
import com.a9.cloudsearchv2.utils.CSCLArgConstants;
import com.a9.cloudsearchv2.utils.CSIPAddressValidator;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * This class handles the parsing of the additional command line parameters to the cs-configure-access-policies
 * command.  
 * 
 */

public class CSConfigureAccessPoliciesArgsHandler extends CSCommandLineArgsHandler   {

    // Logging
    private static Logger log = Logger.getLogger(CSConfigureAccessPoliciesArgsHandler.class);

    /**
     * Matched exactly for --service, but ignoring case and surrounding spaces for the IP options.
     */
    private static final String ALL = "all";
    /**
     * containsAny compares values after this rewrite, so giving all in two IP options counts as a
     * conflict.
     */
    private static final String ALL_AS_IP = "0.0.0.0/0";
    
    /**
     * Each array holds the option values after the all rewrite and stays null when its option is
     * absent; validate treats null as nothing to check.
     */
    private String [] allows = null;
    private String [] denys = null;
    private String [] services = null;
    private String [] deletes = null;
    private String policyFile = null;
    private boolean isRetrievePolicy = false;
    private boolean isUpdate = false;
    private boolean isDeleteDefault = false;
    private boolean isForceUpdate = false;

    /**
    * Typical constructor.  Provides the specific command name.  All other initialization is in the
    * base class called via super(...);
    */
    public CSConfigureAccessPoliciesArgsHandler() {
       super("cs-configure-access-policies");
    }
    
    public void addOptions() {               
       // Registers the base handler's options before this command's own.
       super.addOptions(true);
       
       // OptionBuilder keeps static state that create consumes and resets, so the configuring
       // calls for one option must sit directly before its create call.
       OptionBuilder.withDescription("Update existing policy document.");
       OptionBuilder.withLongOpt("update");
       options.addOption(OptionBuilder.create("u"));
       addToUsageString("[--update]");
       
       OptionBuilder.withDescription("Adds \"Allow\" priveleges for a specific IP address or CIDR block");
       // An option with an argument may be repeated, and parse reads every occurrence through
       // getOptionValues.
       OptionBuilder.hasArg();
       OptionBuilder.withLongOpt("allow");
       options.addOption(OptionBuilder.create("al"));
       addToUsageString("[--allow ip/cidr]");

       OptionBuilder.withDescription("Removes access priveleges for a specific IP address or CIDR block");
       OptionBuilder.hasArg();
       OptionBuilder.withLongOpt("deny");
       addToUsageString("[--deny ip/cidr]");
       options.addOption(OptionBuilder.create("de"));

       // Whatever this description says, the value is handled like --allow and --deny: the all
       // rewrite is applied and it is checked as an IP or CIDR.
       OptionBuilder.withDescription("Deletes the field specified in the --name option.");
       OptionBuilder.hasArg();
       OptionBuilder.withLongOpt("delete");
       addToUsageString("[--delete]");
       options.addOption(OptionBuilder.create("del"));

      
       OptionBuilder.withDescription("Specify the service to configure. All adds/deletes are applied.");
       OptionBuilder.hasArg();
       OptionBuilder.withLongOpt("service");
       addToUsageString(CSCLArgConstants.SERVICE_USAGE);
       options.addOption(OptionBuilder.create("se"));
       
       
       OptionBuilder.withDescription("The path to your JSON policy document.");
       OptionBuilder.hasArg();
       OptionBuilder.withLongOpt("policy-file");
       addToUsageString("[--policy-file < file>]");
       options.addOption(OptionBuilder.create("pf"));

       OptionBuilder.withDescription("Just retrieves the existing policy document from the domain.");
       // Declared without hasArg, so --retrieve, --update and --force are plain flags read with
       // haveOption.
       OptionBuilder.withLongOpt("retrieve");
       addToUsageString("[--retrieve]");
       options.addOption(OptionBuilder.create("r"));
       
       OptionBuilder.withDescription("Updates the domain access policies without prompting for confirmation.");
       OptionBuilder.withLongOpt("force");
       options.addOption(OptionBuilder.create("f"));
       addToUsageString("[--force]");
       
       
    }
    
   public void parse(String[] args) 
      throws CSCredentialsException, ParseException {
      // Must run first, because it fills parsedCommandLine, which every lookup below reads.
      super.parse(args);

      if (haveOption("allow")) {
         setAllows(parsedCommandLine.getOptionValues("allow"));
         // Rewrites the array now held in the field in place, so getAllows returns the translated
         // values.
         translateAllToIp(allows);
      }
      
      if (haveOption("deny")) {
          setDenys(parsedCommandLine.getOptionValues("deny"));
          translateAllToIp(denys);
      }
      
      if (haveOption("delete")) {
          setDeletes(parsedCommandLine.getOptionValues("delete"));
          translateAllToIp(deletes);
      }
      
      if (haveOption("service")) {
          // This local hides the services field, and the for-each keeps walking the original array
          // after the variable is reassigned. For example, search all becomes the whole list from
          // AccessPolicyHelper.getServices(); all must be lowercase to match here.
          String [] services = parsedCommandLine.getOptionValues("service");
          for (String s : services) {
              if (s.equals(ALL)) {
                  List<String> serviceList = AccessPolicyHelper.getServices();
                  services = serviceList.toArray(new String[serviceList.size()]);
              }
          }
          
          setServices(services);
      }
      
      if (haveOption("policy-file")) {
          setPolicyFile(parsedCommandLine.getOptionValue("policy-file"));
      }
      
      // Force is only ever switched on here.
      if (haveOption("force")) {
        setIsForceUpdate(true);
      } 

      // These two flags are overwritten on every parse.
      setUpdate(haveOption("update"));
      setIsRetrievePolicy(haveOption("retrieve"));
   }

    private static void translateAllToIp(String [] stringAr) {
        for (int i = 0; i < stringAr.length; ++i) {
            if (stringAr[i].toLowerCase().trim().equals(ALL)) {
                // Any case variant of "all" becomes the catch-all CIDR block.
                stringAr[i] = ALL_AS_IP;
            }
            // Otherwise, we hope it is an IP.
        }
    }
    
    private boolean containsAny(String[] ar1, String[] ar2) {
        if (ar1 == null || ar2 == null) return false;
        for (String candidate : ar2) {
            for (String arrayElem : ar1) {
                if (arrayElem.equals(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }
        
    
    /**
     * Collects every invalid entry into one message before throwing; a value passes if it is
     * either a plain IP or a CIDR block.
     */
    private void validateIps(String [] ips) {
        if (ips == null) return;
        
        StringBuilder msg = new StringBuilder();
        for (String s : ips) {
            if (!(CSIPAddressValidator.isValidIp(s) || CSIPAddressValidator.isValidCidr(s))) {
                msg.append(String.format("%s is not a valid IP or CIDR\n", s));
            }
        }
        
        if (msg.length() > 0) {
            throw new IllegalArgumentException(msg.toString());
        }
    }
    
   @Override
   public void validate() {
       super.validate();
       
       // For example, --retrieve with --update counts 2 and fails, and giving none counts 0 and
       // fails the same way.
       String [] exclusiveOptions = { "retrieve", "policy-file", "update" };
       int numExclusiveOptions = 0;
       for (String s : exclusiveOptions) {
           if (haveOption(s)) {
               numExclusiveOptions++;
           }
       }
       if (numExclusiveOptions != 1) {
           throw new IllegalArgumentException("You must specify one of: "  + Arrays.toString(exclusiveOptions));
       }


       if (haveOption("update")) {
           if (!haveOption("service")) {
               throw new IllegalArgumentException(
                       "You must specify at least one --service option. "
                       + "Valid values are " + CSCLArgConstants.VALID_SERVICE_VALUES_STRING);
           }
           if (!(haveOption("allow") || haveOption("deny") || haveOption("delete"))){
               throw new IllegalArgumentException("You must specify at least one of --allow, --deny, or --delete");
           }
           // Runs before the format checks, so an overlap is reported even when the values are not
           // valid IPs.
           if (containsAny(allows, denys) || containsAny(allows, deletes) || containsAny(denys, deletes)) {
               throw new IllegalArgumentException("The same IP can be specified only once for " +
                       "either --allow, --deny, and --delete");
           }


           validateIps(allows);
           validateIps(denys);
           validateIps(deletes);

           // Each name is lowercased and trimmed and must then equal the document or search enum
           // name; names from the all expansion go through the same test.
           if (services != null) {
               for (String s : services) {
                   String trimmed = s.toLowerCase().trim();
                   if (!(trimmed.equals(AccessPolicyHelper.Service.document.toString()) ||
                         trimmed.equals(AccessPolicyHelper.Service.search.toString()))) {
                       throw new IllegalArgumentException(
                               s + " is not a valid service name. Valid values "
                                + "are " + CSCLArgConstants.VALID_SERVICE_VALUES_STRING);
                   }
               }
           }
       }

       if (haveOption("policy-file")) {
            // The null check comes first because new File rejects a null path.
            if (null == policyFile) {
               throw new IllegalArgumentException("You must specify a valid file for the --policy-file argument.");
            }

           File f = new File(policyFile);
           // Only existence is checked; the file's content is not read here.
           if (!f.exists()) {
                throw new IllegalArgumentException("You must specify a valid file for the --policy-file argument.");
           }

           // Can't be deleting fields with a populated policy file.
           if (haveOption("delete")) {
               throw new IllegalArgumentException("You may not specify --delete with the --policy-file argument.");
           }
       }
        
       // Together with the policy-file branch, this leaves --update as the only mode that accepts
       // --delete.
       if (haveOption("retrieve") && haveOption("delete")) {
           throw new IllegalArgumentException("You may not specify --delete with the --retrieve argument.");
       }
   }

    private void setAllows(String [] allows) {
        this.allows = allows;
    }

    /**
     * Getters return the stored arrays themselves, so a caller's change to an element shows up
     * here too.
     */
    public final String [] getAllows() {
        return this.allows;
    }
    
    private void setDenys(String [] denys) {
        this.denys = denys;
    }
    
    public final String [] getDenys() {
        return this.denys;
    }

    private void setDeletes(String [] deletes) {
        this.deletes = deletes;
    }
    
    public final String [] getDeletes() {
        return this.deletes;
    }

    /**
     * The array setters are private and filled only by parse, while the flag and policy-file
     * setters are public.
     */
    private void setServices(String[] services) {
        this.services = services;
    }

    public final String[] getServices() {
        return this.services;
    }
    
    public final void setPolicyFile(String file) {
        this.policyFile = file;
    }

    public final String getPolicyFile() {
        return this.policyFile;
    }

    public final boolean isRetrievePolicy() {
        return this.isRetrievePolicy;
    }

    public final void setIsRetrievePolicy(boolean isJustRetrievePolicy) {
        this.isRetrievePolicy = isJustRetrievePolicy;
    }

    public final boolean isUpdate() {
        return isUpdate;
    }

    public final void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
    
    public final boolean isForceUpdate() {
    	return this.isForceUpdate;
    }
    
    public final void setIsForceUpdate(boolean isForcedUpdate) {
    	this.isForceUpdate = isForcedUpdate;
    }
}
