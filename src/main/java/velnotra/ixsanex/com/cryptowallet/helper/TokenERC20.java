/*
 * Binds a web3j Contract to a token address so that balanceOf can be encoded as an ABI call and
 * its answer decoded to a BigInteger. Instances come from load, which only wraps the address and
 * does not itself contact the node.
 */
package velnotra.ixsanex.com.cryptowallet.helper;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteCall;
import org.web3j.tx.Contract;

/**
 * web3j wrapper of an ERC-20 token contract already on the chain, for reading balances.
 */
public class TokenERC20 extends Contract {
    /**
     * Contract bytecode is needed only to deploy a contract, which the wallet never does.
     */
    private static final String BINARY = "";

    /**
     * Contract keeps gasPrice and gasLimit for transactions; a balanceOf read is an eth_call and
     * spends no gas.
     */
    protected TokenERC20(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit) {
        super(BINARY, contractAddress, web3j, credentials, gasPrice, gasLimit);
    }

    public static TokenERC20 load(String contractAddress, Web3j web3j, Credentials credentials, BigInteger gasPrice, BigInteger gasLimit) {
        return new TokenERC20(contractAddress, web3j, credentials, gasPrice, gasLimit);
    }

    /**
     * The token amount held by an address, in the token's smallest unit (an eth_call of
     * balanceOf(address) returning uint256).
     */
    public RemoteCall<BigInteger> balanceOf(String owner) {
        final Function function = new Function("balanceOf",
                Arrays.<Type>asList(new Address(owner)),
                Collections.<TypeReference<?>>singletonList(new TypeReference<Uint256>() {
                }));
        // Nothing is sent until the returned RemoteCall is run. The uint256 comes back in raw
        // units, so with 18 decimals, 1500000000000000000 means 1.5 tokens.
        return executeRemoteCallSingleValueReturn(function, BigInteger.class);
    }
}
