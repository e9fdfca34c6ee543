// Stand-in for the iFlytek SparkChain SDK (served by no registry here): the translation engines.
package com.iflytek.sparkchain.core.its;

public enum TransType {
  ITRANS, NIUTRANS
}
