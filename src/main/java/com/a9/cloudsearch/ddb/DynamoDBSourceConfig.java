/*
 * Scans a DynamoDB table page by page and turns each item into one document for the consumer. The
 * setters fill in the table name, an optional exclusive start key, an item limit, a region and a
 * read-capacity share, and all must be called before read. Read looks up the table's key schema
 * and attribute types first, so it can build the typed start key and the document ids. Between
 * pages it sleeps so that the capacity each scan consumes stays within the chosen share of the
 * table's provisioned read units.
 */
package com.a9.cloudsearch.ddb;

import com.a9.cloudsearch.csimport.BadSDFFieldException;
import com.a9.cloudsearch.csimport.CSImportConnectionException;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfigImplBase;
import com.a9.cloudsearch.csimport.CSProcessSourceException;
import com.a9.cloudsearch.csimport.CSSourceNotFoundException;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.ReturnConsumedCapacity;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.amazonaws.services.dynamodbv2.model.TableDescription;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a DynamoDB table with a scan, from an optional start key and up to an optional number
 * of items, using at most a percentage of the table's provisioned read capacity. Each item is
 * one document: its key is the id, its attributes the fields (sets and lists multi-valued).
 */
public class DynamoDBSourceConfig extends CSImportDataSourceConfigImplBase {
    /** Share of the provisioned read capacity used when --dynamodb-rcu-percent is not given. */
    private static final float DEFAULT_READ_PERCENT = 10f;

    private String tableName;
    private long numOfRowsToRead;
    private String startHashKey;
    private String startRangeKey;
    /**
     * A value of zero or below selects DEFAULT_READ_PERCENT when the scan rate is computed.
     */
    private float readPercent;
    private String region;

    public DynamoDBSourceConfig(String tableName) {
        this.tableName = tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** 0 reads the whole table. */
    public void setNumOfRowsToRead(long numOfRowsToRead) {
        this.numOfRowsToRead = numOfRowsToRead;
    }

    public void setStartHashKey(String startHashKey) {
        this.startHashKey = startHashKey;
    }

    public void setStartRangeKey(String startRangeKey) {
        this.startRangeKey = startRangeKey;
    }

    /** 0 uses the default percentage. */
    public void setDynamoDBReadPercent(float readPercent) {
        this.readPercent = readPercent;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public void read(DocumentConsumer consumer) throws IOException, BadSDFFieldException,
            CSImportConnectionException, CSProcessSourceException, CSSourceNotFoundException {
        // A new client is created for each read and shut down in the finally block, whatever the
        // outcome.
        AmazonDynamoDBClient ddb = new AmazonDynamoDBClient(credentials);
        Region ddbRegion = RegionUtils.getRegion(region);
        // When getRegion yields null for the given name, the client keeps its default region.
        if (ddbRegion != null) {
            ddb.setRegion(ddbRegion);
        }
        try {
            TableDescription table;
            try {
                table = ddb.describeTable(tableName).getTable();
            } catch (AmazonServiceException e) {
                // Only a missing table becomes CSSourceNotFoundException; any other service error
                // is rethrown here and caught by the outer AmazonClientException handler, which
                // reports it as a connection failure.
                if (!"ResourceNotFoundException".equals(e.getErrorCode())) {
                    throw e;
                }
                throw new CSSourceNotFoundException("DynamoDB table not found: " + tableName, e);
            }
            String hashKey = null;
            String rangeKey = null;
            // Any key element that is not HASH is taken as the range key; a table with only a hash
            // key leaves rangeKey null.
            for (KeySchemaElement key : table.getKeySchema()) {
                if ("HASH".equals(key.getKeyType())) {
                    hashKey = key.getAttributeName();
                } else {
                    rangeKey = key.getAttributeName();
                }
            }
            // These attribute types are used only to encode the start key values in their right
            // DynamoDB type.
            Map<String, String> types = new HashMap<String, String>();
            for (AttributeDefinition def : table.getAttributeDefinitions()) {
                types.put(def.getAttributeName(), def.getAttributeType());
            }
            Map<String, AttributeValue> startKey = null;
            // The start key is exclusive, so the scan begins after that item; a start range key is
            // ignored unless a start hash key is also set and the table has a range key.
            if (startHashKey != null) {
                startKey = new HashMap<String, AttributeValue>();
                startKey.put(hashKey, keyValue(types.get(hashKey), startHashKey));
                if (rangeKey != null && startRangeKey != null) {
                    startKey.put(rangeKey, keyValue(types.get(rangeKey), startRangeKey));
                }
            }
            Long capacity = table.getProvisionedThroughput() == null ? null
                    : table.getProvisionedThroughput().getReadCapacityUnits();
            // With 100 provisioned read units and no percentage given, the limit is 100 * 10 / 100
            // = 10 units per second; a missing or zero capacity gives 0, which turns the pause
            // off.
            double unitsPerSecond = capacity == null ? 0
                    : capacity * (readPercent > 0 ? readPercent : DEFAULT_READ_PERCENT) / 100.0;
            long read = 0;
            do {
                ScanRequest request = new ScanRequest(tableName).withExclusiveStartKey(startKey)
                        .withReturnConsumedCapacity(ReturnConsumedCapacity.TOTAL);
                if (numOfRowsToRead > 0) {
                    // The limit is what is still allowed: with 250 items requested and 100 already
                    // read, the next page asks for at most 150.
                    request.setLimit((int) Math.min(numOfRowsToRead - read, Integer.MAX_VALUE));
                }
                // The start time lets the pause below subtract the time the scan itself took.
                long started = System.currentTimeMillis();
                ScanResult result = ddb.scan(request);
                for (Map<String, AttributeValue> item : result.getItems()) {
                    Map<String, Object> fields = new LinkedHashMap<String, Object>();
                    for (Map.Entry<String, AttributeValue> attribute : item.entrySet()) {
                        Object value = value(attribute.getValue());
                        if (value != null) {
                            fields.put(attribute.getKey(), value);
                        }
                    }
                    // Hash and range values are joined with an underscore, so hash "a" and range 5
                    // give id "a_5"; a hash-only table uses the hash value alone.
                    String id = String.valueOf(value(item.get(hashKey)))
                            + (rangeKey == null ? "" : "_" + value(item.get(rangeKey)));
                    consumer.accept(id, null, fields);
                    read++;
                }
                // An absent or empty last evaluated key means the scan reached the end of the
                // table, which ends the loop.
                startKey = result.getLastEvaluatedKey();
                double consumed = result.getConsumedCapacity() == null
                        || result.getConsumedCapacity().getCapacityUnits() == null
                        ? 0 : result.getConsumedCapacity().getCapacityUnits();
                if (unitsPerSecond > 0) {
                    // The pause stretches each page to the time its consumed units take at the
                    // allowed rate: 25 units at 10 per second is 2500 ms, so a scan that took 500
                    // ms waits another 2000 ms.
                    long wait = (long) (consumed / unitsPerSecond * 1000) - (System.currentTimeMillis() - started);
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            } while (startKey != null && !startKey.isEmpty() && (numOfRowsToRead == 0 || read < numOfRowsToRead));
            // A scan that yields no items at all is reported as a missing source, not as an empty
            // import.
            if (read == 0) {
                throw new CSSourceNotFoundException("No items found in DynamoDB table " + tableName);
            }
        } catch (AmazonClientException e) {
            throw new CSImportConnectionException("Failed to read DynamoDB table " + tableName + ": "
                    + e.getMessage(), e);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new CSImportConnectionException("Interrupted while reading DynamoDB table " + tableName, e);
        } finally {
            ddb.shutdown();
        }
    }

    /** A start key value of the key attribute's type (S, N or base64 B). */
    private static AttributeValue keyValue(String type, String text) {
        // The type comes from the table's attribute definitions; a number key "42" becomes an N
        // value, and any type other than N or B falls back to S.
        if ("N".equals(type)) {
            return new AttributeValue().withN(text);
        }
        if ("B".equals(type)) {
            // A binary start key must be given as base64 text, which is decoded to the raw bytes.
            return new AttributeValue().withB(ByteBuffer.wrap(Base64.getDecoder().decode(text)));
        }
        return new AttributeValue().withS(text);
    }

    /** A String for a scalar, a List of Strings for a set or list; null for maps and binaries. */
    private static Object value(AttributeValue v) {
        if (v == null) {
            return null;
        }
        // Types are checked in order: string, number and boolean yield one String; string and
        // number sets yield a List.
        if (v.getS() != null) {
            return v.getS();
        }
        if (v.getN() != null) {
            return v.getN();
        }
        if (v.getBOOL() != null) {
            return v.getBOOL().toString();
        }
        List<String> values = v.getSS() != null ? new ArrayList<String>(v.getSS())
                : v.getNS() != null ? new ArrayList<String>(v.getNS()) : null;
        // List elements are converted one by one, and only those that give a single String are
        // kept, so nested lists, maps and binaries inside a list are dropped.
        if (values == null && v.getL() != null) {
            values = new ArrayList<String>();
            for (AttributeValue element : v.getL()) {
                Object single = value(element);
                if (single instanceof String) {
                    values.add((String) single);
                }
            }
        }
        // Maps, binaries and binary sets leave values null, so the caller leaves those attributes
        // out; an empty list still gives an empty List.
        return values;
    }
}
