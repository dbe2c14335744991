package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.battlecards.data.Cost;

/**
 * Singleton queue that runs payload processors one at a time, pooling each processor class.
 */
public class PayloadQue {

    private ObjectMap<Class<? extends PayloadProcessor>, Pool<PayloadProcessor>> poolMap;
    private ObjectMap<String, Pool<PayloadProcessor>> nameMap;

    private static PayloadQue instance;

    /**
     * A PayloadQue instance that, per JsonValue, executes the linked PayloadProcessor
     * e.g. a JsonValue named "card" is passed into a pooled CardPayload (that extends PayloadProcessor),
     * whose set() method is then called to store the values that are required to execute the payload (e.g. name
     * and amount of the card). With this a list of payload actions can be dynamically executed without loads of
     * conditional statements. Payload processors are looked up by the naming convention [PayloadName]Payload.
     * Processors are executed one at a time; the rest wait in a queue.
     **/
    private PayloadQue() {
        poolMap = new ObjectMap<>();
        nameMap = new ObjectMap<>();

        payloadQueue = new Array<>();

        isBusy = false;

        // Only classes registered here can be executed; name lookup uses the simple class name.
        addPool(CoinsPayload.class);
        addPool(GemsPayload.class);
        addPool(CardPayload.class);
        addPool(ReduceChestSlotPayload.class);
        addPool(CharacterPayload.class);
        addPool(ChestPayload.class);
        addPool(BattlePassPayload.class);
    }

    private void addPool(final Class<? extends PayloadProcessor> clazz) {
        final Pool<PayloadProcessor> pool = new Pool<PayloadProcessor>() {
            @Override
            protected PayloadProcessor newObject() {
                try {
                    return (PayloadProcessor) ClassReflection.newInstance(clazz);
                } catch (ReflectionException e) {
                    throw new GdxRuntimeException(e);
                }
            }
        };
        poolMap.put(clazz, pool);
        nameMap.put(clazz.getSimpleName(), pool);
    }

    public static PayloadQue getInstance() {
        if (instance == null) {
            instance = new PayloadQue();
        }
        return instance;
    }

    public static void executePayload(JsonValue payloadsJsonValue, Cost cost) {
        // A bundle holds "payloads" entries, each executed recursively with the same shared cost.
        if (payloadsJsonValue.hasChild("payloads")) {
            // this-object is a bundle
            JsonValue bundledPayloads = payloadsJsonValue.get("payloads");
            for (JsonValue bundledPayload : bundledPayloads) {
                executePayload(bundledPayload, cost);
            }
        } else {
            // this-object is a single payload
            JsonValue payload = payloadsJsonValue.child();
            String rawPayloadIdentifier = payload.name() + "Payload";
            // Capitalising first letter of the string
            String payloadIdentifier = rawPayloadIdentifier.substring(0, 1).toUpperCase() + rawPayloadIdentifier.substring(1);
            if (PayloadQue.getInstance().nameMap.containsKey(payloadIdentifier)) {
                PayloadProcessor payloadProcessor = PayloadQue.getInstance().nameMap.get(payloadIdentifier).obtain();
                payloadProcessor.set(payload);
                payloadProcessor.setCost(cost);
                getInstance().process(payloadProcessor);
            }
        }
    }

    public static void executePayload(JsonValue payloadsJsonValue) {
        executePayload(payloadsJsonValue, new Cost());
    }

    private Array<PayloadProcessor> payloadQueue;

    private boolean isBusy;

    /**
     * If a processor is busy, the new one waits in FIFO order; the first one runs at once.
     */
    private void process(final PayloadProcessor payloadProcessor) {
        if (isBusy) {
            payloadQueue.add(payloadProcessor);
        } else {
            isBusy = true;
            payloadProcessor.execute();
        }
    }

    public static void reportDone(PayloadProcessor payloadProcessor) {
        PayloadQue.getInstance().notifyPayloadProcessingComplete(payloadProcessor);
    }

    public void notifyPayloadProcessingComplete(final PayloadProcessor payloadProcessor) {
        // The processor is freed first, which calls reset, so it must not touch its fields after
        // calling reportDone.
        poolMap.get(payloadProcessor.getClass()).free(payloadProcessor);
        isBusy = false;

        // Queued processors start inside this call, so a processor that reports done synchronously
        // can nest calls through execute.
        if (payloadQueue.size > 0) {
            isBusy = true;
            PayloadProcessor toBeExecuted = payloadQueue.first();
            payloadQueue.removeIndex(0);
            toBeExecuted.execute();
        }
    }

    /**
     * Drops the singleton; the next getInstance call creates fresh pools and an empty queue.
     */
    public static void dispose() {
        if (PayloadQue.instance != null) {
            PayloadQue.instance.poolMap.clear();
            PayloadQue.instance.nameMap.clear();
            PayloadQue.instance.payloadQueue.clear();
            PayloadQue.instance = null;
        }
    }
}
