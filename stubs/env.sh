# Settings that point the project at the local stand-ins that stubs/run starts; source it in a
# second shell to reach them while they run: . stubs/env.sh
STUBS_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export AWS_REGION=us-east-1
export AWS_ACCESS_KEY_ID=local
export AWS_SECRET_ACCESS_KEY=local
export AWS_JAVA_V1_DISABLE_DEPRECATION_ANNOUNCEMENT=true
export EVERTEC_TRANSACTION_QUEUE=ebus-transactions.fifo
export EVERTEC_CUSTOMER_MASTER_KEY_ARN=arn:aws:kms:us-east-1:000000000000:key/6f1c2a9e-4d3b-4e8a-9c71-2b5d8e0f1a34
export JAVA_TOOL_OPTIONS="-Dcom.amazonaws.regions.RegionUtils.fileOverride=$STUBS_DIR/regions.xml -Dcom.amazonaws.sdk.disableCertChecking=true"
