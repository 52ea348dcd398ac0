/*
 * Keeps a rule set for each of four EMV commands, built once when the class loads, and checks a
 * parameter map against it. findMissingParameter reads the Command entry from the map, looks up
 * its rules and returns the first required parameter whose key is absent. A command with no rule
 * set passes as soon as its Command entry is present. The rules sit in HashSets, so when several
 * required parameters are missing, which one is reported depends on hash iteration order, not on
 * the order they were added.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class ParameterValidator {

    /**
     * Filled only by initParameterRules during class initialization; after that it is only read.
     */
    private static final Map<Command, Set<ParameterRule>> commandParameters = new HashMap<>();
    static {
        // Runs once when the class loads, so the table is full before any lookup.
        initParameterRules();
    }

    /**
     * Find first parameter which is missing for the Command
     * @return {@link Parameter} or <code>null</code>
     */
    static Parameter findMissingParameter(Map<Parameter, Object> parameters) {
        // The value under Parameter.Command must be a Command, or this cast throws
        // ClassCastException.
        Command commandEnum = (Command) parameters.get(Parameter.Command);

        if (commandEnum == null) {
            // A missing Command is reported as Parameter.Command itself, before any rule lookup.
            return Parameter.Command;
        }

        // Null for commands that have no rule set, which skips the loop and returns null.
        Set<ParameterRule> rules = getRequiredParameters(commandEnum);

        if (rules != null) {
            for (ParameterRule rule : rules) {
                // containsKey counts a key mapped to null as supplied, and optional rules are
                // never reported. Example: an EMVStartTransaction map holding Command,
                // TransactionCurrencyCode and TransactionType but no TransactionDate returns
                // TransactionDate.
                if (rule.isRequired() && !parameters.containsKey(rule.getParameter())) {
                    return rule.getParameter();
                }
            }
        }

        return null;
    }

    /**
     * Returns the stored set itself, holding both required and optional rules, or null when the
     * command has no entry.
     */
    static Set<ParameterRule> getRequiredParameters(Command command) {
        return commandParameters.get(command);
    }

    /**
     * Each block builds one set of rules for one command and adds Command itself as required, so a
     * rule set always expects the Command key.
     */
    private static void initParameterRules() {
        //EmvStartTransaction
        {
            Set<ParameterRule> parameters = new HashSet<>();
            // The required entries here are Command, TransactionCurrencyCode, TransactionType and
            // TransactionDate; every other entry in this set is optional. The amounts are all
            // optional, so an EMVStartTransaction request with no amount still passes this check.
            parameters.add(new ParameterRule(Parameter.Command, true));
            parameters.add(new ParameterRule(Parameter.TransactionCurrencyCode, true));
            parameters.add(new ParameterRule(Parameter.TransactionType, true));
            parameters.add(new ParameterRule(Parameter.AmountAuthorizedNumeric, false));
            parameters.add(new ParameterRule(Parameter.AmountAuthorizedBinary, false));
            parameters.add(new ParameterRule(Parameter.AmountOtherNumeric, false));
            parameters.add(new ParameterRule(Parameter.AmountOtherBinary, false));
            parameters.add(new ParameterRule(Parameter.TransactionCurrencyExponent, false));
            parameters.add(new ParameterRule(Parameter.TransactionDate, true));
            parameters.add(new ParameterRule(Parameter.AcquirerIdentifier, false));
            parameters.add(new ParameterRule(Parameter.MerchantCategoryCode, false));
            parameters.add(new ParameterRule(Parameter.MerchantIdentifier, false));
            parameters.add(new ParameterRule(Parameter.TerminalCountryCode, false));
            parameters.add(new ParameterRule(Parameter.TerminalIdentification, false));
            parameters.add(new ParameterRule(Parameter.TerminalRiskManagementData, false));
            parameters.add(new ParameterRule(Parameter.TransactionTime, false));
            parameters.add(new ParameterRule(Parameter.TerminalCapabilities, false));
            parameters.add(new ParameterRule(Parameter.TerminalType, false));
            parameters.add(new ParameterRule(Parameter.POSEntryMode, false));
            parameters.add(new ParameterRule(Parameter.AmountReferenceCurrency, false));
            parameters.add(new ParameterRule(Parameter.TransactionReferenceCurrency, false));
            parameters.add(new ParameterRule(Parameter.TransactionReferenceCurrencyExponent, false));
            parameters.add(new ParameterRule(Parameter.AdditionalTerminalCapabilities, false));
            parameters.add(new ParameterRule(Parameter.TransactionSequenceCounter, false));
            parameters.add(new ParameterRule(Parameter.DefaultValueForDDOL, false));
            parameters.add(new ParameterRule(Parameter.DefaultValueForTDOL, false));
            parameters.add(new ParameterRule(Parameter.AuthorizationResponseCodeList, false));
            parameters.add(new ParameterRule(Parameter.TerminalConfiguration, false));
            parameters.add(new ParameterRule(Parameter.OverallContactlessTransactionLimit, false));
            parameters.add(new ParameterRule(Parameter.PINEntryDisplayPromptString, false));
            parameters.add(new ParameterRule(Parameter.ExtraProgressMessageFlag, false));
            parameters.add(new ParameterRule(Parameter.RetryConfigurationFlag, false));
            parameters.add(new ParameterRule(Parameter.AcquirerExclusionList, false));
            parameters.add(new ParameterRule(Parameter.TransactionClass, false));
            parameters.add(new ParameterRule(Parameter.KSN, false));
            parameters.add(new ParameterRule(Parameter.EncryptedTrack, false));
            parameters.add(new ParameterRule(Parameter.OnlinePINBlockKeyLocator, false));
            parameters.add(new ParameterRule(Parameter.OnlinePINBlockFormat, false));
            parameters.add(new ParameterRule(Parameter.P2Field, false));
            parameters.add(new ParameterRule(Parameter.GenerateACControl, false));
            parameters.add(new ParameterRule(Parameter.TerminalApplicationVersionNumber, false));
            parameters.add(new ParameterRule(Parameter.ForceOnlinePIN, false));
            parameters.add(new ParameterRule(Parameter.EnableContactlessPINBypass, false));
            parameters.add(new ParameterRule(Parameter.TransactionCategoryCode, false));
            parameters.add(new ParameterRule(Parameter.EnableUSQuickChipMode, false));

            // Stored under EMVStartTransaction, so findMissingParameter uses this set only when
            // the map's Command entry is that value.
            commandParameters.put(Command.EMVStartTransaction, parameters);
        }

        //EmvTransactionData
        {
            // This set requires the most: Command, TerminalFloorLimit, ThresholdValue,
            // TargetPercentage, Maximumtargetpercentage and the three TerminalActionCode entries
            // (Default, Denial, Online), eight in all.
            Set<ParameterRule> parameters = new HashSet<>();
            parameters.add(new ParameterRule(Parameter.Command, true));
            parameters.add(new ParameterRule(Parameter.AmountAuthorizedBinary, false));
            parameters.add(new ParameterRule(Parameter.AmountAuthorizedNumeric, false));
            parameters.add(new ParameterRule(Parameter.AmountOtherBinary, false));
            parameters.add(new ParameterRule(Parameter.AmountOtherNumeric, false));
            parameters.add(new ParameterRule(Parameter.AmountOfLasttransactionWithSameCard, false));
            parameters.add(new ParameterRule(Parameter.CardIsInTheHotlist, false));
            parameters.add(new ParameterRule(Parameter.TransactionForcedOnline, false));
            parameters.add(new ParameterRule(Parameter.TerminalCountryCode, false));
            parameters.add(new ParameterRule(Parameter.TerminalFloorLimit, true));
            parameters.add(new ParameterRule(Parameter.TerminalCapabilities, false));
            parameters.add(new ParameterRule(Parameter.ThresholdValue, true));
            parameters.add(new ParameterRule(Parameter.TargetPercentage, true));
            parameters.add(new ParameterRule(Parameter.Maximumtargetpercentage, true));
            parameters.add(new ParameterRule(Parameter.TerminalActionCodeDefault, true));
            parameters.add(new ParameterRule(Parameter.TerminalActionCodeDenial, true));
            parameters.add(new ParameterRule(Parameter.TerminalActionCodeOnline, true));
            parameters.add(new ParameterRule(Parameter.DefaultValueForDDOL, false));
            parameters.add(new ParameterRule(Parameter.DefaultValueForTDOL, false));
            parameters.add(new ParameterRule(Parameter.PINEntryDisplayPromptString, false));
            parameters.add(new ParameterRule(Parameter.VerificationonlyTransactionFlag, false));
            parameters.add(new ParameterRule(Parameter.MasterSessionKeyLocator, false));
            parameters.add(new ParameterRule(Parameter.OnlinePINBlockKeyLocator, false));
            parameters.add(new ParameterRule(Parameter.OnlinePINBlockFormat, false));
            parameters.add(new ParameterRule(Parameter.KSN, false));
            parameters.add(new ParameterRule(Parameter.EncryptedTrack, false));

            // A map for EMVTransactionData that lacks, say, ThresholdValue gets that parameter
            // back, or another missing required one depending on set order.
            commandParameters.put(Command.EMVTransactionData, parameters);
        }

        //EmvCompleteTransaction
        {
            // Beyond Command, only ResultofOnlineProcess is required; the issuer scripts,
            // authorization fields and amounts are optional.
            Set<ParameterRule> parameters = new HashSet<>();
            parameters.add(new ParameterRule(Parameter.Command, true));
            parameters.add(new ParameterRule(Parameter.ResultofOnlineProcess, true));
            parameters.add(new ParameterRule(Parameter.IssuerScript1, false));
            parameters.add(new ParameterRule(Parameter.IssuerScript2, false));
            parameters.add(new ParameterRule(Parameter.WrapperforIssuerScriptTagWithIncorrectLength, false));
            parameters.add(new ParameterRule(Parameter.AuthorizationCode, false));
            parameters.add(new ParameterRule(Parameter.AuthorizationResponseCode, false));
            parameters.add(new ParameterRule(Parameter.IssuerAuthenticationData, false));
            parameters.add(new ParameterRule(Parameter.AuthorizationResponseCodeList, false));
            parameters.add(new ParameterRule(Parameter.KSN, false));
            parameters.add(new ParameterRule(Parameter.EncryptedTrack, false));
            parameters.add(new ParameterRule(Parameter.AmountAuthorizedBinary, false));
            parameters.add(new ParameterRule(Parameter.AmountAuthorizedNumeric, false));
            parameters.add(new ParameterRule(Parameter.GenerateACControl, false));
            commandParameters.put(Command.EMVCompleteTransaction, parameters);
        }

        //EmvStopTransaction
        {
            // Only Command is required, so for EMVTransactionStop findMissingParameter returns
            // null whenever Command is present.
            Set<ParameterRule> parameters = new HashSet<>();
            parameters.add(new ParameterRule(Parameter.Command, true));
            parameters.add(new ParameterRule(Parameter.AlternateMessageForRemoveCardPrompt, false));
            parameters.add(new ParameterRule(Parameter.ContactlessSignatureCheckResult, false));

            commandParameters.put(Command.EMVTransactionStop, parameters);
        }
    }

}
