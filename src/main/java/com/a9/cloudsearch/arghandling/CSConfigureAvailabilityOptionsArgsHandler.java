package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import java.util.Arrays;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * User has specified the "cs-configure-availability-options" command.
 */
public class CSConfigureAvailabilityOptionsArgsHandler extends CSCommandLineArgsHandler {
    private static final Logger log = Logger.getLogger(CSConfigureAvailabilityOptionsArgsHandler.class);
	private boolean force = false;
    private boolean multiAZ = false;
    /**
     * Stays true until parse runs. parse then sets it from --retrieve alone.
     */
    private boolean showDomainStatus = true;
    
	public CSConfigureAvailabilityOptionsArgsHandler() { super("cs-configure-availability-options"); }

	/**
	 * Add the options that the "cs-configure-availability-options" command accepts. 
	 */
    @Override
    public final void addOptions() {
        super.addOptions(true);
                
        // the desired multi-az option
        OptionBuilder.withDescription("Enable/Disable Multiple Availability Zone(Multi-AZ)");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("multi-az");
        options.addOption(OptionBuilder.create("ma"));
        addToUsageString("[--multi-az off|on]");
        
   	    // No hasArg() here, so --retrieve and --force are plain switches that take no value.
   	    OptionBuilder.withDescription("Retrieves current multi_az settings from the domain.");
        OptionBuilder.withLongOpt("retrieve");
        options.addOption(OptionBuilder.create("r"));
        addToUsageString("[--retrieve]");

        OptionBuilder.withDescription("Applies the availability options without prompting for confirmation.");
        OptionBuilder.withLongOpt("force");
        options.addOption(OptionBuilder.create("f"));
        addToUsageString("[--force]");

	}
    
    /**
     * Parse the arguments.
     * @param args = the command line arguments.
     * @throws CSCredentialsException if there are problems with the credentials.
     * @throws ParseException if there are problems parsing the command line.
     */
	@Override
	public final void parse(final String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);
        
        setForce(haveOption("force"));
        if (haveOption("multi-az")) {
            setMultiAZ(parsedCommandLine.getOptionValue("multi-az"));
            showDomainStatus = false;
        }
        // Final value is true only when --retrieve was given, replacing whatever the multi-az
        // branch set above.
        setShowDomainStatus(haveOption("retrieve"));
    }
    
    /**
     * Validate the command line arguments.
     * @throws IllegalArgumentException if there is anything other than expected on the command line.
     */
    @Override
    public final void validate() {
        super.validate();
        // Exactly one of these must be present. Both give a count of 2 and neither gives 0, and
        // either case throws.
        final String[] exclusiveOptions = {"multi-az", "retrieve"};
        int numExclusiveOptions = 0;
        for (String option : exclusiveOptions) {
            if (haveOption(option)) {
                numExclusiveOptions++;
            }
        }
        if (numExclusiveOptions != 1) {
            throw new IllegalArgumentException("You must specify one of: " + Arrays.toString(exclusiveOptions));
        }
        if (haveOption("multi-az")) {
            String argVal = parsedCommandLine.getOptionValue("multi-az");
            // The match is case-sensitive, so "ON" or "Off" is rejected.
            if (!argVal.equals("off") && !argVal.equals("on")) {
                throw new IllegalArgumentException("Invalid Multi AZ arguments. Valid arguments are: off|on");
            }
        }
    }
    
    /**
     * Set the MultiAZ enabled flag.
     * @param val - on | off
     */
    public void setMultiAZ(String val) {
      // Any value other than "off" or "on" leaves the flag unchanged. A null val throws
      // NullPointerException.
      if (val.equals("off")){
        multiAZ = false;
      } else if (val.equals("on")){
        multiAZ = true;
      } 
    }
    
    /**
     * Is this domain Multi AZ enabled
     * @return - true if the domain is Multi AZ enabled
     */
    public boolean isMultiAZEnabled() {
        return multiAZ;
    }
    
    /**
     * Check if the flag for showing the domain status set.
     * @return the show domain status flag
     */
    public boolean shouldShowDomainStatus() {
        return showDomainStatus;
    }
    
    public final void setShowDomainStatus(boolean showDomainStatus) {
        this.showDomainStatus = showDomainStatus;
    }

	private void setForce(boolean forceIn) { this.force = forceIn; }
	public final boolean isForce() { return this.force; }
}
